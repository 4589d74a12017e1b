/*
 * Holds one contract definition. The constructor fixes the id, texts, mission, requirement and
 * rewards in final fields. The optional settings (party sharing and splitting, worlds, anti-farm
 * time, sub-objectives, addon data) start at defaults and change through setters. Lists and maps
 * are stored and returned exactly as passed, without copying, so callers share and can change
 * them.
 */
package com.tellelin.contractrpg.contracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contract that players take and complete: its mission, requirement and rewards. The optional
 * fields (party, worlds, anti-farm, sub-objectives, addon data) have setters.
 */
public class Contract {

    private final String id;
    private final String displayName;
    private final List<String> description;
    private final ContractType contractType;
    private final MissionType missionType;
    private final String missionObjective;
    /**
     * ContractCommand's stats output shows a player's progress against this value.
     */
    private final int missionRequirement;
    private final List<String> rewards;
    private final List<String> displayRewards;
    private final int experienceReward;
    private final int contractPointsReward;
    private final int levelRequirement;
    private final String rarity;
    private final List<LootReward> itemRewards;

    /**
     * These defaults hold for any contract whose loader never calls the matching setter.
     */
    private boolean partyShared = false;
    private boolean partySplitReward = false;
    // An empty list means every world.
    private List<String> worlds = new ArrayList<>();
    /**
     * Stays 0 until setAntiFarmMs is called.
     */
    private int antiFarmMs = 0;
    private List<SubObjective> subObjectives = new ArrayList<>();
    private Map<String, Object> addonData = new HashMap<>();

    /**
     * No argument is checked or copied; a null is stored as given and returned by its getter.
     */
    public Contract(String id, String displayName, List<String> description, ContractType contractType,
                    MissionType missionType, String missionObjective, int missionRequirement,
                    List<String> rewards, List<String> displayRewards, int experienceReward,
                    int contractPointsReward, int levelRequirement, String rarity, List<LootReward> itemRewards) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.contractType = contractType;
        this.missionType = missionType;
        this.missionObjective = missionObjective;
        this.missionRequirement = missionRequirement;
        this.rewards = rewards;
        this.displayRewards = displayRewards;
        this.experienceReward = experienceReward;
        this.contractPointsReward = contractPointsReward;
        this.levelRequirement = levelRequirement;
        this.rarity = rarity;
        this.itemRewards = itemRewards;
    }

    public String getId()                    { return id; }
    public String getDisplayName()           { return displayName; }
    public List<String> getDescription()     { return description; }
    public ContractType getContractType()    { return contractType; }
    public MissionType getMissionType()      { return missionType; }
    public String getMissionObjective()      { return missionObjective; }
    public int getMissionRequirement()       { return missionRequirement; }
    public List<String> getRewards()         { return rewards; }
    public List<String> getDisplayRewards()  { return displayRewards; }
    public int getExperienceReward()         { return experienceReward; }
    public int getContractPointsReward()     { return contractPointsReward; }
    public int getLevelRequirement()         { return levelRequirement; }
    public String getRarity()                { return rarity; }
    public List<LootReward> getItemRewards() { return itemRewards; }

    public boolean isPartyShared()               { return partyShared; }
    public void setPartyShared(boolean v)        { this.partyShared = v; }
    public boolean isPartySplitReward()          { return partySplitReward; }
    public void setPartySplitReward(boolean v)   { this.partySplitReward = v; }
    public List<String> getWorlds()              { return worlds; }
    /**
     * Replaces the whole list, and the caller's list becomes the one shared through getWorlds.
     */
    public void setWorlds(List<String> worlds)   { this.worlds = worlds; }
    public int getAntiFarmMs()                   { return antiFarmMs; }
    public void setAntiFarmMs(int antiFarmMs)    { this.antiFarmMs = antiFarmMs; }
    public List<SubObjective> getSubObjectives() { return subObjectives; }
    public void setSubObjectives(List<SubObjective> subObjectives) { this.subObjectives = subObjectives; }
    public Map<String, Object> getAddonData()    { return addonData; }
    public void setAddonData(Map<String, Object> addonData) { this.addonData = addonData; }
}
