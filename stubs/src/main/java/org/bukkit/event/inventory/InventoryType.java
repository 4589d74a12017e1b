// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), DROPPER(9), FURNACE(3), WORKBENCH(10), CRAFTING(5), ENCHANTING(2), BREWING(5), PLAYER(41),
    MERCHANT(3), ENDER_CHEST(27), ANVIL(3), HOPPER(5), SHULKER_BOX(27), BARREL(27);
    private final int size;
    InventoryType(int size) { this.size = size; }
    public int getDefaultSize() { return size; }
    public enum SlotType { RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL }
}
