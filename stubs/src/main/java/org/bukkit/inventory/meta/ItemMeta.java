// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import standin.StandInPDC;

/**
 * ItemMeta is a concrete class in this stub, while in Bukkit it is an interface whose instances
 * come from the item factory.
 */
public class ItemMeta implements PersistentDataHolder, Cloneable {
    private String name;
    private List<String> lore;
    private StandInPDC pdc = new StandInPDC();
    public boolean hasDisplayName() { return name != null && !name.isEmpty(); }
    public String getDisplayName() { return name == null ? "" : name; }
    public void setDisplayName(String name) { this.name = name; }
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return hasLore() ? new ArrayList<>(lore) : null; }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    @Override public ItemMeta clone() {
        try { ItemMeta m = (ItemMeta) super.clone(); m.setLore(lore); m.pdc = pdc.copy(); return m; }
        catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    @Override public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(getDisplayName(), m.getDisplayName()) && Objects.equals(getLore(), m.getLore()) && pdc.equals(m.pdc);
    }
    @Override public int hashCode() { return Objects.hash(getDisplayName(), getLore()); }
}
