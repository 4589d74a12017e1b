/*
 * Appends player suggestions to the "suggestions" list in suggestions.yml. Each entry is a map of
 * player name, text and epoch-millisecond time. add copies the existing entries into maps with
 * String keys, appends the new one and saves. all reads the list back from the in-memory config.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/** Stores player suggestions in suggestions.yml. */
public class SuggestionManager {

    private final ContractRPG plugin;
    private File file;
    private YamlConfiguration cfg;

    public SuggestionManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "suggestions.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    public void add(String player, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        // getMapList returns maps with wildcard types, so each entry is copied with String.valueOf
        // keys to build a list that cfg.set can store.
        for (Map<?, ?> e : cfg.getMapList("suggestions")) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> en : e.entrySet()) m.put(String.valueOf(en.getKey()), en.getValue());
            out.add(m);
        }
        Map<String, Object> s = new HashMap<>();
        s.put("player", player);
        s.put("text", text);
        s.put("time", System.currentTimeMillis());
        out.add(s);
        cfg.set("suggestions", out);
        try {
            // If the save fails, the warning is logged but the suggestion stays in the in-memory
            // list that all returns.
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save suggestions.yml: " + e.getMessage());
        }
    }

    public List<Map<?, ?>> all() {
        return cfg.getMapList("suggestions");
    }
}
