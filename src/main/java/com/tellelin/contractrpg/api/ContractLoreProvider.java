package com.tellelin.contractrpg.api;

import com.tellelin.contractrpg.contracts.Contract;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Contributes extra lore lines to contracts shown in menus (registered via
 * {@link ContractRPGAPI#registerLoreProvider}).
 */
public interface ContractLoreProvider {

    /** The unique key used to (un)register the provider. */
    String key();

    /**
     * The extra lore lines for the given contract. {@code player} is the
     * viewing player.
     */
    List<String> lines(Player player, Contract contract);
}
