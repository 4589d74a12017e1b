package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Contracts from contracts.yml (contracts.<id>.), kept by id. */
public class ContractManager {

    private final ContractRPG plugin;
    private final File file;
    private final Map<String, Contract> contracts = new LinkedHashMap<>();

    public ContractManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "contracts.yml");
        loadContracts();
    }

    public void loadContracts() {
        contracts.clear();
        if (!file.exists()) plugin.saveResource("contracts.yml", false);
        ConfigurationSection sec = YamlConfiguration.loadConfiguration(file).getConfigurationSection("contracts");
        if (sec == null) return;
        for (String id : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(id);
            if (s == null) continue;
            try {
                contracts.put(id, fromSection(id, s));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid contract in contracts.yml: " + id + " (" + e.getMessage() + ")");
            }
        }
        plugin.getLogger().info("Loaded " + contracts.size() + " contracts.");
    }

    private Contract fromSection(String id, ConfigurationSection s) {
        Contract c = new Contract(id, s.getString("display-name", id), s.getStringList("description"),
                ContractType.valueOf(s.getString("type", "DAILY").toUpperCase()),
                MissionType.valueOf(s.getString("mission-type", "HUNTING").toUpperCase()),
                s.getString("mission-objective", "ANY"), s.getInt("mission-requirement", 1),
                s.getStringList("rewards"), s.getStringList("display-rewards"),
                s.getInt("experience", 0), s.getInt("points", 0), s.getInt("level-requirement", 1),
                s.getString("rarity", "common"), LootReward.parseSection(s.getConfigurationSection("item-rewards")));
        c.setPartyShared(s.getBoolean("party-shared", false));
        c.setPartySplitReward(s.getBoolean("party-split-reward", false));
        c.setWorlds(s.getStringList("worlds"));
        c.setAntiFarmMs(s.getInt("anti-farm-ms", 0));
        List<SubObjective> subs = new ArrayList<>();
        for (String raw : s.getStringList("sub-objectives")) {
            SubObjective so = SubObjective.deserialize(raw);
            if (so != null) subs.add(so);
        }
        c.setSubObjectives(subs);
        ConfigurationSection addon = s.getConfigurationSection("addon-data");
        c.setAddonData(addon != null ? new HashMap<>(addon.getValues(false)) : new HashMap<>());
        return c;
    }

    public Contract getContract(String id) { return contracts.get(id); }

    public Collection<Contract> getAllContracts() { return contracts.values(); }

    /** Registers the contract in memory only (the editor's test button). */
    public void registerContract(Contract c) { contracts.put(c.getId(), c); }

    /** Writes every field of the contract to contracts.yml and registers it. */
    public void saveContractToFile(Contract c) {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        String b = "contracts." + c.getId();
        cfg.set(b, null);
        cfg.set(b + ".display-name", c.getDisplayName());
        cfg.set(b + ".description", c.getDescription());
        cfg.set(b + ".type", c.getContractType().name());
        cfg.set(b + ".mission-type", c.getMissionType().name());
        cfg.set(b + ".mission-objective", c.getMissionObjective());
        cfg.set(b + ".mission-requirement", c.getMissionRequirement());
        cfg.set(b + ".rewards", c.getRewards());
        cfg.set(b + ".display-rewards", c.getDisplayRewards());
        cfg.set(b + ".experience", c.getExperienceReward());
        cfg.set(b + ".points", c.getContractPointsReward());
        cfg.set(b + ".level-requirement", c.getLevelRequirement());
        cfg.set(b + ".rarity", c.getRarity());
        for (int i = 0; i < c.getItemRewards().size(); i++) {
            LootReward lr = c.getItemRewards().get(i);
            String lb = b + ".item-rewards." + i;
            cfg.set(lb + ".material", lr.getMaterial().name());
            cfg.set(lb + ".amount", lr.getAmount());
            cfg.set(lb + ".chance", lr.getChance());
            cfg.set(lb + ".name", lr.getDisplayName());
            cfg.set(lb + ".lore", lr.getLore());
        }
        cfg.set(b + ".party-shared", c.isPartyShared());
        cfg.set(b + ".party-split-reward", c.isPartySplitReward());
        cfg.set(b + ".worlds", c.getWorlds());
        cfg.set(b + ".anti-farm-ms", c.getAntiFarmMs());
        List<String> subs = new ArrayList<>();
        for (SubObjective so : c.getSubObjectives()) subs.add(so.serialize());
        cfg.set(b + ".sub-objectives", subs);
        for (Map.Entry<String, Object> e : c.getAddonData().entrySet()) cfg.set(b + ".addon-data." + e.getKey(), e.getValue());
        save(cfg);
        registerContract(c);
    }

    /** Removes the contract from contracts.yml and from memory. */
    public void deleteContractFromFile(String id) {
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        cfg.set("contracts." + id, null);
        save(cfg);
        contracts.remove(id);
    }

    private void save(YamlConfiguration cfg) {
        try { cfg.save(file); }
        catch (IOException e) { plugin.getLogger().warning("Could not save contracts.yml: " + e.getMessage()); }
    }
}
