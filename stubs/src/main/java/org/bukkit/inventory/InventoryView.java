// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top, bottom;
    private final HumanEntity player;
    private final String title;
    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) { this.top = top; this.bottom = bottom; this.player = player; this.title = title; }
    public Inventory getTopInventory() { return top; }
    public HumanEntity getPlayer() { return player; }
    public String getTitle() { return title; }
    public InventoryType getType() { return top.getType(); }
    public Inventory getInventory(int rawSlot) { return rawSlot < 0 ? null : rawSlot < top.getSize() ? top : bottom; }
    /**
     * This stub only subtracts the top size from a bottom slot. Bukkit also remaps a player
     * inventory shown below, so with a 27-slot chest on top, raw slot 54 gives 27 here but hotbar
     * slot 0 in Bukkit.
     */
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
    public ItemStack getItem(int rawSlot) { Inventory i = getInventory(rawSlot); return i == null ? null : i.getItem(convertSlot(rawSlot)); }
    public void setItem(int rawSlot, ItemStack item) { Inventory i = getInventory(rawSlot); if (i != null) i.setItem(convertSlot(rawSlot), item); }
    public void close() { player.closeInventory(); }
}
