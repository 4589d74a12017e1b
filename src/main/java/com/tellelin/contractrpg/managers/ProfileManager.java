/*
 * Records each contract completion in profiles.yml under the player's UUID. Each record raises a
 * per-mission-type count and updates a daily streak based on UTC day numbers. Every record call
 * saves the file immediately. Reads compute the current streak, the counts per type and the
 * most-completed type from the loaded config.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.MissionType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Tracks per-player counts of completions by mission type and daily streaks. */
public class ProfileManager {

    private final ContractRPG plugin;
    private final File file;
    private final YamlConfiguration cfg;

    public ProfileManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "profiles.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    public void record(UUID uuid, MissionType type) {
        String b = uuid.toString();
        String typePath = b + ".by-type." + type.name();
        cfg.set(typePath, cfg.getInt(typePath, 0) + 1);
        // Days since the epoch in UTC: milliseconds divided by 86,400,000.
        long today = System.currentTimeMillis() / 86_400_000L;
        // The default of -999 is never today or yesterday, so a player's first completion starts
        // the streak at 1.
        long last = cfg.getLong(b + ".last-day", -999L);
        int streak = cfg.getInt(b + ".streak", 0);
        // A second completion on the same day leaves the streak unchanged. With a last day of 100
        // and a streak of 3, a completion on day 101 makes the streak 4, and one on day 103 resets
        // it to 1.
        if (last != today) {
            streak = (last == today - 1) ? streak + 1 : 1;
        }
        cfg.set(b + ".last-day", today);
        cfg.set(b + ".streak", streak);
        save();
    }

    /** Returns the player's current daily completion streak. */
    public int getCurrentStreak(UUID uuid) {
        String b = uuid.toString();
        long today = System.currentTimeMillis() / 86_400_000L;
        long last = cfg.getLong(b + ".last-day", -999L);
        // The stored streak counts only if the last completion was today or yesterday. Older
        // streaks read as 0 without the stored value being changed.
        if (last >= today - 1) {
            return cfg.getInt(b + ".streak", 0);
        }
        return 0;
    }

    /** Counts per mission type. */
    public Map<MissionType, Integer> byType(UUID uuid) {
        Map<MissionType, Integer> out = new HashMap<>();
        String path = uuid + ".by-type";
        if (cfg.isConfigurationSection(path)) {
            for (String k : cfg.getConfigurationSection(path).getKeys(false)) {
                try {
                    // Keys that are not MissionType names are skipped.
                    out.put(MissionType.valueOf(k), cfg.getInt(path + "." + k));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return out;
    }

    /** The mission type completed most often (favorite), or null. */
    public MissionType favorite(UUID uuid) {
        MissionType best = null;
        int max = -1;
        for (Map.Entry<MissionType, Integer> e : byType(uuid).entrySet()) {
            // The strict comparison keeps the first of any tied types, and HashMap iteration order
            // decides which one comes first.
            if (e.getValue() > max) {
                max = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    private void save() {
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save profiles.yml: " + e.getMessage());
        }
    }
}
