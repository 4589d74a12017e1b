package com.tellelin.contractrpg.hooks;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/** Money through Vault's Economy provider. */
public class EconomyHook {

    private final Economy economy;

    public EconomyHook(Economy economy) { this.economy = economy; }

    public boolean isEnabled() { return economy != null && economy.isEnabled(); }

    public boolean has(OfflinePlayer player, double amount) { return economy.has(player, amount); }

    public boolean withdraw(OfflinePlayer player, double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    public boolean deposit(UUID uuid, double amount) { return deposit(Bukkit.getOfflinePlayer(uuid), amount); }

    public String format(double amount) { return economy.format(amount); }
}
