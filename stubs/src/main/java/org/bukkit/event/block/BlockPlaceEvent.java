// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Only the placed block and player are kept; the replaced state, against block, item, build flag
 * and hand are dropped, though Bukkit stores and exposes them.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack itemInHand, Player player, boolean canBuild, EquipmentSlot hand) {
        super(placed); this.player = player;
    }
    public Player getPlayer() { return player; }
    public Block getBlockPlaced() { return getBlock(); }
    private boolean cancel;
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
    private static final HandlerList HANDLERS = new HandlerList();
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
