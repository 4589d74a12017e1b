package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.util.Tasks;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

/**
 * Keeps the top-N players per stat in memory so readers don't have to query
 * the storage themselves.
 *
 * <p>Rows are refreshed periodically on an async timer; the storage manager is the
 * source of truth and this class only holds a cached copy.</p>
 */
public class LeaderboardManager {

    /**
     * Stat keys passed to the storage query, refreshed in this order.
     */
    public static final List<String> STATS = Arrays.asList("level", "points", "completed");

    private final ContractRPG plugin;
    /** stat -> ordered list of [playerName, value] (1-based position = index + 1). */
    private final Map<String, List<AbstractMap.SimpleEntry<String, Integer>>> cache = new ConcurrentHashMap<>();
    private Tasks.Handle task;

    public LeaderboardManager(ContractRPG plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (!plugin.getConfig().getBoolean("leaderboard.enabled", true)) return;
        // The interval has a floor of 30 seconds and is converted to ticks: the default 300 s
        // gives 6000 ticks. The first run happens after 100 ticks (5 s).
        long interval = Math.max(30, plugin.getConfig().getLong("leaderboard.update-interval-seconds", 300L)) * 20L;
        // refresh asynchronously so the storage query never blocks the main thread
        task = Tasks.asyncTimer(plugin, this::refresh, 100L, interval);
    }

    public void stop() {
        if (task != null) { task.cancel(); task = null; }
    }

    /** Recompute every stat's top list. */
    public void refresh() {
        // At least one row is always requested.
        int size = Math.max(1, plugin.getConfig().getInt("leaderboard.size", 10));
        for (String stat : STATS) {
            List<AbstractMap.SimpleEntry<UUID, Integer>> top = plugin.getStorageManager().getTopPlayers(stat, size);
            List<AbstractMap.SimpleEntry<String, Integer>> resolved = new ArrayList<>();
            for (AbstractMap.SimpleEntry<UUID, Integer> e : top) {
                String name = Bukkit.getOfflinePlayer(e.getKey()).getName();
                // Players with no known name are shown as "???".
                if (name == null) name = "???";
                resolved.add(new AbstractMap.SimpleEntry<>(name, e.getValue()));
            }
            // Each stat's list is built fully and then swapped in, so readers see either the old
            // list or the new one.
            cache.put(stat, resolved);
        }
    }

    /** Ordered top list for a stat (position 0 => #1). Empty list if not loaded yet. */
    public List<AbstractMap.SimpleEntry<String, Integer>> getTop(String stat) {
        // Before the first refresh, or with leaderboards disabled, this is an empty list.
        return cache.getOrDefault(stat, Collections.emptyList());
    }

    /** Name at a 1-based position, or null when out of range. */
    public String getName(String stat, int position) {
        List<AbstractMap.SimpleEntry<String, Integer>> list = getTop(stat);
        if (position < 1 || position > list.size()) return null;
        return list.get(position - 1).getKey();
    }

    /** Value at a 1-based position, or null when out of range. */
    public Integer getValue(String stat, int position) {
        List<AbstractMap.SimpleEntry<String, Integer>> list = getTop(stat);
        if (position < 1 || position > list.size()) return null;
        return list.get(position - 1).getValue();
    }
}
