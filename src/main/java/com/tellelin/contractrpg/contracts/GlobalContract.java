/*
 * Holds one shared community goal: an id and display name, the mission type and objective to
 * track, a numeric goal, reward commands with their display labels, item rewards, and the boss bar
 * colour and style used to show it. The constructor stores every argument as given, except that
 * the goal is raised to at least 1. The getters then hand back those stored values.
 */
package com.tellelin.contractrpg.contracts;

import java.util.List;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;

/**
 * Global community contract: a shared goal shown with a boss bar.
 */
public class GlobalContract {

    private final String id;
    private final String displayName;
    private final MissionType missionType;
    private final String missionObjective;
    private final long goal;
    private final List<String> rewards;
    private final List<String> displayRewards;
    private final List<LootReward> itemRewards;
    private final BarColor barColor;
    private final BarStyle barStyle;

    public GlobalContract(String id, String displayName, MissionType missionType,
                           String missionObjective, long goal,
                           List<String> rewards, List<String> displayRewards,
                           List<LootReward> itemRewards,
                           BarColor barColor, BarStyle barStyle) {
        this.id = id;
        this.displayName = displayName;
        this.missionType = missionType;
        this.missionObjective = missionObjective;
        // A zero or negative goal becomes 1. For example, goal 0 gives 1 and goal 500 stays 500,
        // so the goal is always a positive number.
        this.goal = Math.max(1L, goal);
        // The three lists are kept by reference, not copied, so later changes to the caller's
        // lists show through the getters.
        this.rewards = rewards;
        this.displayRewards = displayRewards;
        this.itemRewards = itemRewards;
        this.barColor = barColor;
        this.barStyle = barStyle;
    }

    public String getId()               { return id; }
    public String getDisplayName()      { return displayName; }
    public MissionType getMissionType() { return missionType; }
    public String getMissionObjective() { return missionObjective; }
    public long getGoal()               { return goal; }
    public List<String> getRewards()    { return rewards; }
    public List<String> getDisplayRewards() { return displayRewards; }
    public List<LootReward> getItemRewards() { return itemRewards; }
    public BarColor getBarColor()       { return barColor; }
    public BarStyle getBarStyle()       { return barStyle; }
}
