package com.tellelin.contractrpg.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Progress of one player: level, experience, contract points and the active contracts. */
public class PlayerData {

    private final UUID uuid;
    // A new player starts at level 1.
    private int level = 1;
    private int experience = 0;
    private int contractPoints = 0;
    private int totalContractsCompleted = 0;
    // Concurrent maps: the async leaderboard refresh saves them while the main thread changes them.
    /** Contract id -> progress. */
    private final Map<String, Integer> activeContracts = new ConcurrentHashMap<>();
    /** Contract id -> epoch ms of its last completion (periods). */
    private final Map<String, Long> completions = new ConcurrentHashMap<>();

    public PlayerData(UUID uuid) { this.uuid = uuid; }

    public UUID getUuid() { return uuid; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }

    public int getExperience() { return experience; }
    public void setExperience(int experience) { this.experience = experience; }

    public int getContractPoints() { return contractPoints; }
    public void setContractPoints(int contractPoints) { this.contractPoints = contractPoints; }
    public void addContractPoints(int amount) { this.contractPoints += amount; }

    public int getTotalContractsCompleted() { return totalContractsCompleted; }
    public void setTotalContractsCompleted(int total) { this.totalContractsCompleted = total; }

    public Map<String, Integer> getActiveContracts() { return activeContracts; }
    public void setContractProgress(String contractId, int progress) { activeContracts.put(contractId, progress); }
    public Map<String, Long> getCompletions() { return completions; }
}
