/*
 * Holds one server-wide reward multiplier with an expiry time in epoch milliseconds, loaded from
 * booster.yml in the constructor and saved after every change. Expiry is checked on each read, not
 * by a timer.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

public class BoosterManager {
    private final ContractRPG plugin;
    private double multiplier = 1.0;
    private long expiry = 0L;
    private File file;

    public BoosterManager(ContractRPG plugin) { this.plugin = plugin; load(); }

    /**
     * After expiry this returns 1.0, but the stored multiplier stays until setBooster or clear
     * replaces it.
     */
    public double getMultiplier() { return System.currentTimeMillis() > expiry ? 1.0 : multiplier; }
    /**
     * A multiplier of exactly 1.0 counts as inactive even before expiry.
     */
    public boolean isActive() { return System.currentTimeMillis() <= expiry && multiplier != 1.0; }
    /**
     * Integer division truncates, so 1500 ms left reports 1, and past expiry it reports 0.
     */
    public long getRemainingSeconds() { return Math.max(0L, (expiry - System.currentTimeMillis()) / 1000L); }

    public void setBooster(double mult, int seconds) {
        this.multiplier = mult;
        // Multiplying by 1000L makes the arithmetic long; for 3600 seconds the expiry is now plus
        // 3600000 ms.
        this.expiry = System.currentTimeMillis() + seconds * 1000L;
        save();
    }

    public void clear() { multiplier = 1.0; expiry = 0L; save(); }

    private void load() {
        file = new File(plugin.getDataFolder(), "booster.yml");
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        multiplier = cfg.getDouble("multiplier", 1.0);
        expiry = cfg.getLong("expiry", 0L);
    }

    private void save() {
        if (file == null) file = new File(plugin.getDataFolder(), "booster.yml");
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        YamlConfiguration cfg = new YamlConfiguration();
        cfg.set("multiplier", multiplier);
        cfg.set("expiry", expiry);
        try { cfg.save(file); } catch (IOException e) { plugin.getLogger().warning("Could not save booster.yml: " + e.getMessage()); }
    }
}
