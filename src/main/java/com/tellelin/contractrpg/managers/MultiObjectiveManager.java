/*
 * Stores progress counters for each player, contract and sub-objective index in multiprogress.yml,
 * under keys of the form progress.<uuid>.<contractId>.<index>. The file is loaded once in the
 * constructor and read from memory afterwards. addProgress writes to disk only when a
 * sub-objective completes, while clear and save write at once. completedCount uses each
 * sub-objective's position in the list as its index, so progress must be added with the same
 * ordering.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.SubObjective;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/** Per-player, per-contract progress for multi-objective contracts. */
public class MultiObjectiveManager {

    private final ContractRPG plugin;
    private final File file;
    private final YamlConfiguration cfg;

    public MultiObjectiveManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "multiprogress.yml");
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    private String path(UUID uuid, String contractId, int subIndex) {
        return "progress." + uuid + "." + contractId + "." + subIndex;
    }

    public int getProgress(UUID uuid, String contractId, int subIndex) {
        return cfg.getInt(path(uuid, contractId, subIndex), 0);
    }

    public boolean isSubComplete(UUID uuid, String contractId, int subIndex, int requirement) {
        return getProgress(uuid, contractId, subIndex) >= requirement;
    }

    /**
     * Adds progress to a sub-objective, capped at its requirement. Returns true if the sub-objective
     * just reached completion with this call.
     */
    public boolean addProgress(UUID uuid, String contractId, int subIndex, int amount, int requirement) {
        int cur = getProgress(uuid, contractId, subIndex);
        // A sub-objective already at its requirement is left alone and returns false, so
        // completion is reported only once.
        if (cur >= requirement) return false;
        // Amounts below 1 count as 1, and the result is capped at the requirement. With cur 8,
        // amount 5 and requirement 10, now is 10 and justDone is true.
        int now = Math.min(requirement, cur + Math.max(1, amount));
        cfg.set(path(uuid, contractId, subIndex), now);
        boolean justDone = now >= requirement;
        // Partial progress is kept only in memory until a completion or another save writes the
        // file.
        if (justDone) save();
        return justDone;
    }

    /** Returns how many of the given sub-objectives are complete for this player/contract. */
    public int completedCount(UUID uuid, String contractId, List<SubObjective> subs) {
        int done = 0;
        for (int i = 0; i < subs.size(); i++) {
            if (isSubComplete(uuid, contractId, i, subs.get(i).getRequirement())) done++;
        }
        return done;
    }

    public void clear(UUID uuid, String contractId) {
        // Removes every sub-objective entry for this contract at once.
        cfg.set("progress." + uuid + "." + contractId, null);
        save();
    }

    public void save() {
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save multiprogress.yml: " + e.getMessage());
        }
    }
}
