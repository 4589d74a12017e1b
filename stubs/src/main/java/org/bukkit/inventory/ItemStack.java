// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }
    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return meta != null && !meta.equals(new ItemMeta()); }
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta m) { meta = m == null ? null : m.clone(); return true; }
    public boolean isSimilar(ItemStack o) { return o != null && o.type == type && Objects.equals(getItemMeta(), o.getItemMeta()); }
    @Override public ItemStack clone() {
        try { ItemStack s = (ItemStack) super.clone(); s.meta = meta == null ? null : meta.clone(); return s; }
        catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }
    @Override public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta.getDisplayName() + " " + meta.getLore() : "") + "}";
    }
    public Map<String, Object> serialize() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type.name());
        if (amount != 1) m.put("amount", amount);
        // This stub writes only the display name and lore, so persistent data and all other meta
        // are lost on a round trip; Bukkit's serialized meta keeps them.
        if (meta != null && (meta.hasDisplayName() || meta.hasLore())) {
            Map<String, Object> mm = new LinkedHashMap<>();
            mm.put("==", "ItemMeta");
            mm.put("meta-type", "UNSPECIFIC");
            if (meta.hasDisplayName()) mm.put("display-name", meta.getDisplayName());
            if (meta.hasLore()) mm.put("lore", meta.getLore());
            m.put("meta", mm);
        }
        return m;
    }
    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> m) {
        ItemStack s = new ItemStack(Material.valueOf(String.valueOf(m.get("type"))), m.get("amount") instanceof Number n ? n.intValue() : 1);
        if (m.get("meta") instanceof Map<?, ?> mm) {
            ItemMeta im = s.getItemMeta();
            if (mm.get("display-name") != null) im.setDisplayName(String.valueOf(mm.get("display-name")));
            if (mm.get("lore") instanceof List<?> l) { List<String> lore = new ArrayList<>(); for (Object o : l) lore.add(String.valueOf(o)); im.setLore(lore); }
            s.setItemMeta(im);
        }
        return s;
    }
}
