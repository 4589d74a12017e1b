// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * The constructor drops the table, enchantment map, offer, offer level and button, and the stored
 * level has no getter, whereas Bukkit exposes all of these.
 */
public class EnchantItemEvent extends InventoryEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
    private final Player enchanter;
    private final ItemStack item;
    private final int level;
    private boolean cancel;

    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level, Map<Enchantment, Integer> enchants, Enchantment offer, int offerLevel, int button) {
        super(view); this.enchanter = enchanter; this.item = item; this.level = level;
    }
    public Player getEnchanter() { return enchanter; }
    public ItemStack getItem() { return item; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
