/*
 * Runs one server-wide contract at a time, taken in turn from the list read from global.yml.
 * recordAction adds matching player work to a shared progress total and to per-player tallies.
 * Reaching the goal calls complete, which rewards contributors, moves to the next contract and
 * starts a random cooldown. Two timers drive the rest: a save to global_data.yml about once a
 * minute, and a once-a-second tick that announces a contract when its cooldown ends and redraws
 * the boss bar. start loads definitions and saved state and must run first; stop cancels both
 * timers and saves.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.GlobalContract;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.util.MessageUtils;
import com.tellelin.contractrpg.util.Tasks;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * World contracts running on a single server-wide progress meter.
 *
 * <p>At most one global contract is active at a time. Every player that does a
 * matching action adds to the shared progress and to their own contribution.
 * When progress reaches the goal the active contract ends: contributors are
 * rewarded and a random cooldown then starts before the next one can begin.
 * State (active contract, progress, resting window) is persisted so a restart
 * does not lose an in-progress world event.</p>
 */
public class GlobalContractManager {

    private final ContractRPG plugin;
    private final List<GlobalContract> contracts = new ArrayList<>();

    /**
     * Index into contracts of the current contract, or of the upcoming one during a cooldown; it
     * is -1 until start sets it.
     */
    private int activeIndex = -1;
    private long progress = 0L;
    /**
     * Keyed by player UUID and cleared whenever progress resets, so the tallies belong only to the
     * contract in progress.
     */
    private final Map<UUID, Integer> contributions = new ConcurrentHashMap<>();
    /** Epoch millis until which no contract is active (0 = a contract can start). */
    private long restingUntil = 0L;
    /** Whether the previous tick was in the cooldown, to announce the start of a contract. */
    private boolean wasResting = false;

    /**
     * Null when show-bossbar is false or after stop, so every bar method checks for null first.
     */
    private BossBar bossBar;
    private File dataFile;
    private Tasks.Handle saveTask;
    private Tasks.Handle barTask;
    /**
     * Stays false unless the config allows it and at least one contract loaded; recordAction
     * ignores actions while it is false, and stop only saves when it is true.
     */
    private boolean enabled = false;

    public GlobalContractManager(ContractRPG plugin) {
        this.plugin = plugin;
    }

    public void start() {
        this.enabled = plugin.getConfig().getBoolean("global-contracts.enabled", true);
        loadContracts();
        // Returning here skips loadData, both timers and the bar, so a disabled manager holds no
        // saved state.
        if (!enabled || contracts.isEmpty()) {
            enabled = false;
            return;
        }

        loadData();
        // The list is non-empty at this point, so falling back to 0 gives a valid index before the
        // bar is first drawn.
        if (activeIndex < 0 || activeIndex >= contracts.size()) activeIndex = 0;

        if (plugin.getConfig().getBoolean("global-contracts.show-bossbar", true)) {
            bossBar = Bukkit.createBossBar("", BarColor.WHITE, BarStyle.SEGMENTED_10);
            for (Player p : Bukkit.getOnlinePlayers()) bossBar.addPlayer(p);
        }
        updateBossBar();

        // 20 ticks per second times 60 gives 1200 ticks, so the first save and each later one come
        // about a minute apart.
        long saveTicks = 20L * 60L;
        saveTask = Tasks.timer(plugin, this::saveData, saveTicks, saveTicks);
        // Keep the bossbar (and resting window) responsive to the cooldown expiring.
        wasResting = isResting();
        // tickTransition runs before updateBossBar so the announcement and the bar switch to the
        // new contract on the same tick.
        barTask = Tasks.timer(plugin, () -> {
            tickTransition();
            updateBossBar();
        }, 20L, 20L);
    }

    /** When the cooldown ends, announce the new active contract to everyone online. */
    private void tickTransition() {
        boolean resting = isResting();
        // Only the change from resting to not resting sends a message, so each new contract is
        // announced once, on the first tick after restingUntil passes.
        if (wasResting && !resting) {
            GlobalContract active = getActive();
            if (active != null) {
                String msg = plugin.getLangManager().getMessage("global.started")
                        .replace("%name%", active.getDisplayName());
                for (Player p : Bukkit.getOnlinePlayers()) MessageUtils.sendMessage(p, msg);
            }
        }
        // Recording the state for the next tick is what stops the announcement from repeating
        // every second.
        wasResting = resting;
    }

    public void stop() {
        if (saveTask != null) { saveTask.cancel(); saveTask = null; }
        if (barTask != null) { barTask.cancel(); barTask = null; }
        if (enabled) saveData();
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar = null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Re-read contract definitions from disk and reattach online players. */
    public void reload() {
        // stop saves the current state before start reloads definitions and the saved file, so
        // progress survives a reload as long as the active id still exists.
        stop();
        start();
        for (Player p : Bukkit.getOnlinePlayers()) addPlayer(p);
    }

    // ------------------------------------------------------------------ Contracts

    private void loadContracts() {
        contracts.clear();
        File f = new File(plugin.getDataFolder(), "global.yml");
        // On first run this copies the bundled default global.yml and never overwrites an existing
        // file.
        if (!f.exists()) plugin.saveResource("global.yml", false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(f);
        ConfigurationSection sec = cfg.getConfigurationSection("contracts");
        // With no contracts section the list stays empty, and start then treats the feature as
        // disabled.
        if (sec == null) return;

        for (String id : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(id);
            if (s == null) continue;

            MissionType type;
            try {
                // The name is uppercased, so matching ignores case and defaults to MINING; an
                // unknown name skips only this contract, with a warning.
                type = MissionType.valueOf(s.getString("mission-type", "MINING").toUpperCase());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid mission-type in global contract " + id);
                continue;
            }
            String displayName = s.getString("display-name", id);
            String objective = s.getString("mission-objective", "");
            long goal = s.getLong("goal", 1000L);
            List<String> rewards = s.getStringList("rewards");
            List<String> displayRewards = s.getStringList("display-rewards");
            List<LootReward> itemRewards = LootReward.parseSection(s.getConfigurationSection("item-rewards"));

            BarColor color;
            try {
                // Unlike the mission type, a bad bar colour or style quietly falls back to PURPLE
                // or SEGMENTED_10.
                color = BarColor.valueOf(s.getString("bar-color", "PURPLE").toUpperCase());
            } catch (IllegalArgumentException e) {
                color = BarColor.PURPLE;
            }
            BarStyle style;
            try {
                style = BarStyle.valueOf(s.getString("bar-style", "SEGMENTED_10").toUpperCase());
            } catch (IllegalArgumentException e) {
                style = BarStyle.SEGMENTED_10;
            }

            contracts.add(new GlobalContract(id, displayName, type, objective, goal,
                    rewards, displayRewards, itemRewards, color, style));
        }
    }

    // ------------------------------------------------------------------ Progress

    public GlobalContract getActive() {
        // Returns null during a cooldown even though activeIndex already names the next contract;
        // callers read null as nothing accepting progress.
        if (System.currentTimeMillis() < restingUntil) return null;
        if (activeIndex < 0 || activeIndex >= contracts.size()) return null;
        return contracts.get(activeIndex);
    }

    /** True while the cooldown between two contracts is running. */
    public boolean isResting() {
        return System.currentTimeMillis() < restingUntil;
    }

    private long randomCooldownMs() {
        int min = plugin.getConfig().getInt("global-contracts.cooldown-min-minutes", 180);
        int max = plugin.getConfig().getInt("global-contracts.cooldown-max-minutes", 360);
        // Negative minimums become 0, and a maximum below the minimum is raised to it.
        if (min < 0) min = 0;
        if (max < min) max = min;
        long minMs = min * 60_000L;
        long maxMs = max * 60_000L;
        // Example: 180 and 360 minutes give 10,800,000 ms plus a random share of 10,800,000 ms;
        // Math.random is below 1, so the maximum itself is never reached.
        if (maxMs <= minMs) return minMs;
        return minMs + (long) (Math.random() * (maxMs - minMs));
    }

    public long getRestingUntil() {
        return restingUntil;
    }

    public long getProgress() {
        return progress;
    }

    public int getContribution(UUID uuid) {
        return contributions.getOrDefault(uuid, 0);
    }

    /**
     * Record {@code amount} units of progress from {@code player} towards the
     * active contract, if {@code type}/{@code objective} match it.
     *
     * @return true if the action counted towards the global contract
     */
    public boolean recordAction(Player player, MissionType type, String objective, int amount) {
        if (!enabled) return false;
        GlobalContract active = getActive();
        if (active == null) return false;
        if (active.getMissionType() != type) return false;
        // The objective is compared ignoring case, so "stone" and "STONE" count alike.
        if (!active.getMissionObjective().equalsIgnoreCase(objective)) return false;

        progress += amount;
        contributions.merge(player.getUniqueId(), amount, Integer::sum);
        // Progress is clamped to the goal, while the contribution keeps the full amount: with goal
        // 1000, progress 990 and amount 25, progress becomes 1000, complete runs, and the player's
        // tally still gains 25.
        if (progress >= active.getGoal()) {
            progress = active.getGoal();
            complete(active);
        }
        return true;
    }

    private void complete(GlobalContract active) {
        String announce = plugin.getLangManager().getMessage("global.completed")
                .replace("%name%", active.getDisplayName());
        for (Player p : Bukkit.getOnlinePlayers()) MessageUtils.sendMessage(p, announce);

        // Resolve contributor names and reward everyone with a positive contribution.
        for (Map.Entry<UUID, Integer> e : contributions.entrySet()) {
            if (e.getValue() == null || e.getValue() <= 0) continue;
            OfflinePlayer op = Bukkit.getOfflinePlayer(e.getKey());
            String name = op.getName();
            // A contributor whose name cannot be resolved gets neither commands nor items nor a
            // message.
            if (name == null) continue;
            // Each reward command runs as the console once per contributor, with %player% and
            // %contribution% filled in.
            for (String cmd : active.getRewards()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        cmd.replace("%player%", name)
                                .replace("%contribution%", String.valueOf(e.getValue())));
            }
            // Offline contributors receive only the commands; item rolls and the message need an
            // online player.
            Player online = Bukkit.getPlayer(e.getKey());
            if (online == null) continue;
            // Configured item rewards roll per online contributor.
            for (LootReward loot : active.getItemRewards()) {
                if (!loot.roll()) continue;
                // addItem returns whatever did not fit, and that is dropped at the player's feet
                // so nothing is lost.
                Map<Integer, ItemStack> leftover = online.getInventory().addItem(loot.buildItem());
                for (ItemStack extra : leftover.values()) {
                    online.getWorld().dropItemNaturally(online.getLocation(), extra);
                }
            }
            MessageUtils.sendMessage(online, plugin.getLangManager().getMessage("global.reward")
                    .replace("%contribution%", String.valueOf(e.getValue())));
        }

        // The reset must come after the loop, which reads the tallies it clears.
        contributions.clear();
        progress = 0L;
        // Wraps around the list; with 3 contracts, index 2 goes back to 0.
        activeIndex = (activeIndex + 1) % contracts.size();
        restingUntil = System.currentTimeMillis() + randomCooldownMs();
        // Forcing true makes the next tick announce the next contract even with a zero cooldown,
        // where restingUntil is already in the past and isResting would never report true.
        wasResting = true;
        updateBossBar();
        // Saving at once keeps the new index and cooldown on disk without waiting for the timed
        // save.
        saveData();
    }

    /** Skip ahead to the next contract immediately, discarding current progress. */
    public void forceNext() {
        if (contracts.isEmpty()) return;
        contributions.clear();
        progress = 0L;
        // During the cooldown activeIndex already points at the upcoming contract, which starts now.
        if (!isResting()) activeIndex = (activeIndex + 1) % contracts.size();
        restingUntil = 0L;
        // Clearing wasResting means tickTransition does not announce a contract started this way.
        wasResting = false;
        updateBossBar();
        saveData();
    }

    /** Reset progress of the active contract without changing which one it is. */
    public void resetProgress() {
        // Works during a cooldown too and leaves activeIndex and restingUntil unchanged.
        contributions.clear();
        progress = 0L;
        updateBossBar();
        saveData();
    }

    // ------------------------------------------------------------------ Bossbar

    private void updateBossBar() {
        if (bossBar == null) return;
        GlobalContract active = getActive();
        if (active == null) {
            bossBar.setVisible(false);
            return;
        }
        bossBar.setVisible(true);
        // A goal of zero or less gives 0 to avoid dividing by zero, and the cap keeps the value
        // within the 0 to 1 range a boss bar accepts.
        double frac = active.getGoal() > 0
                ? Math.min(1.0, (double) progress / active.getGoal()) : 0.0;
        bossBar.setProgress(Math.max(0.0, frac));
        bossBar.setColor(active.getBarColor());
        bossBar.setStyle(active.getBarStyle());
        // The cast truncates, so 333 of 1000 shows as 33 percent.
        int percent = (int) (frac * 100);
        String title = plugin.getLangManager().getMessage("global.bossbar")
                .replace("%name%", active.getDisplayName())
                .replace("%progress%", String.valueOf(progress))
                .replace("%goal%", String.valueOf(active.getGoal()))
                .replace("%percent%", String.valueOf(percent));
        bossBar.setTitle(MessageUtils.parse(title));
    }

    public void addPlayer(Player player) {
        if (bossBar != null) bossBar.addPlayer(player);
    }

    public void removePlayer(Player player) {
        if (bossBar != null) bossBar.removePlayer(player);
    }

    // ------------------------------------------------------------------ Persistence

    private void loadData() {
        dataFile = new File(plugin.getDataFolder(), "global_data.yml");
        if (!dataFile.exists()) {
            // Without a saved file the first contract starts with no progress and no cooldown.
            activeIndex = 0;
            return;
        }
        FileConfiguration c = YamlConfiguration.loadConfiguration(dataFile);
        String activeId = c.getString("active-id", "");
        // An unknown or removed active-id falls back to index 0 but still keeps the saved
        // progress, cooldown and tallies.
        activeIndex = 0;
        for (int i = 0; i < contracts.size(); i++) {
            if (contracts.get(i).getId().equals(activeId)) {
                activeIndex = i;
                break;
            }
        }
        progress = c.getLong("progress", 0L);
        restingUntil = c.getLong("resting-until", 0L);
        contributions.clear();
        ConfigurationSection cs = c.getConfigurationSection("contributions");
        if (cs != null) {
            for (String k : cs.getKeys(false)) {
                try {
                    // Keys that are not valid UUIDs are skipped instead of failing the whole load.
                    contributions.put(UUID.fromString(k), cs.getInt(k));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    private void saveData() {
        if (dataFile == null) dataFile = new File(plugin.getDataFolder(), "global_data.yml");
        // A fresh configuration each time means cleared contributors do not linger in the file.
        FileConfiguration c = new YamlConfiguration();
        GlobalContract active = getActive();
        // During a cooldown getActive is null, so the id of the upcoming contract is taken from
        // activeIndex, or an empty string when the index is invalid.
        c.set("active-id", active != null ? active.getId()
                : (activeIndex >= 0 && activeIndex < contracts.size() ? contracts.get(activeIndex).getId() : ""));
        c.set("progress", progress);
        c.set("resting-until", restingUntil);
        for (Map.Entry<UUID, Integer> e : contributions.entrySet()) {
            c.set("contributions." + e.getKey().toString(), e.getValue());
        }
        try {
            c.save(dataFile);
        } catch (IOException e) {
            // A failed write is only logged, and the in-memory state is kept for the next attempt.
            plugin.getLogger().warning("Could not save global_data.yml: " + e.getMessage());
        }
    }
}
