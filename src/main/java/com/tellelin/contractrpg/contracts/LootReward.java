/*
 * Describes one item reward and turns it into an item. It holds a material, a stack size of at
 * least 1, a drop chance in percent, and an optional name and lore. parseSection reads these from
 * a config section, roll decides whether the reward drops, buildItem makes the ItemStack with name
 * and lore run through MessageUtils.parse, and friendlyName gives a readable label.
 */
package com.tellelin.contractrpg.contracts;

import com.tellelin.contractrpg.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Item reward with an optional custom name, lore and a drop chance.
 */
public class LootReward {

    private final Material material;
    private final int amount;
    private final double chance;     // 0-100
    private final String displayName;
    private final List<String> lore;

    public LootReward(Material material, int amount, double chance, String displayName, List<String> lore) {
        this.material = material;
        // An amount below 1 becomes 1, so 0 or -3 gives a stack of one.
        this.amount = Math.max(1, amount);
        this.chance = chance;
        this.displayName = displayName;
        // A null lore becomes an empty list, so buildItem can call isEmpty without a null check.
        this.lore = lore != null ? lore : new ArrayList<>();
    }

    public Material getMaterial()     { return material; }
    public int getAmount()            { return amount; }
    public double getChance()         { return chance; }
    public String getDisplayName()    { return displayName; }
    public List<String> getLore()     { return lore; }

    /** Rolls this loot's chance. 100 = always. */
    public boolean roll() {
        if (chance >= 100.0) return true;
        if (chance <= 0) return false;
        // Math.random scaled by 100 falls in [0,100). With chance 25, a draw of 24.9 drops and
        // 30.1 does not.
        return Math.random() * 100.0 <= chance;
    }

    public ItemStack buildItem() {
        ItemStack item = new ItemStack(material, amount);
        // Item meta is only fetched and written back when there is a name or lore to set.
        if (displayName != null || !lore.isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (displayName != null) meta.setDisplayName(MessageUtils.parse(displayName));
                if (!lore.isEmpty()) {
                    List<String> parsed = new ArrayList<>();
                    for (String l : lore) parsed.add(MessageUtils.parse(l));
                    meta.setLore(parsed);
                }
                item.setItemMeta(meta);
            }
        }
        return item;
    }

    /** Parses a loot section (ConfigurationSection of entries) into a list of LootReward. */
    public static List<LootReward> parseSection(ConfigurationSection lootSec) {
        List<LootReward> list = new ArrayList<>();
        if (lootSec == null) return list;
        for (String k : lootSec.getKeys(false)) {
            ConfigurationSection ls = lootSec.getConfigurationSection(k);
            if (ls == null) continue;
            // An entry with a missing or unknown material is skipped without notice.
            Material mat = Material.matchMaterial(ls.getString("material", ""));
            if (mat == null) continue;
            int amount = ls.getInt("amount", 1);
            // A missing chance defaults to 100, so that item always drops.
            double chance = ls.getDouble("chance", 100.0);
            String name = ls.getString("name", null);
            List<String> lore = ls.getStringList("lore");
            list.add(new LootReward(mat, amount, chance, name, lore));
        }
        return list;
    }

    public String friendlyName() {
        if (displayName != null) return displayName;
        // The label comes from the enum name: DIAMOND_SWORD becomes "diamond sword", then "Diamond
        // sword".
        String n = material.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
}
