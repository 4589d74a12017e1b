/*
 * Counts completions per contract id in analytics.yml under "completions.<id>". The file is loaded
 * once in the constructor and rewritten in full after every increment. get() reads one count and
 * all() copies every count into a new map.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class AnalyticsManager {

    private final ContractRPG plugin;
    private final File file;
    private final YamlConfiguration cfg;

    public AnalyticsManager(ContractRPG plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "analytics.yml");
        cfg = YamlConfiguration.loadConfiguration(file);
    }

    public void record(String contractId) {
        // A missing key reads as 0, so the first record for an id stores 1, and each later call
        // adds one.
        cfg.set("completions." + contractId, cfg.getInt("completions." + contractId, 0) + 1);
        save();
    }

    public int get(String contractId) { return cfg.getInt("completions." + contractId, 0); }

    public Map<String, Integer> all() {
        Map<String, Integer> m = new HashMap<>();
        // With no completions section yet, the loop is skipped and all() returns an empty map.
        if (cfg.isConfigurationSection("completions"))
            for (String k : cfg.getConfigurationSection("completions").getKeys(false))
                m.put(k, cfg.getInt("completions." + k));
        return m;
    }

    private void save() {
        try { cfg.save(file); }
        catch (IOException e) { plugin.getLogger().warning("Could not save analytics.yml: " + e.getMessage()); }
    }
}
