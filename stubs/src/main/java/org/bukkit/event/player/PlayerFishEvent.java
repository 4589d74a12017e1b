// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
    private final Entity caught;
    /**
     * Unlike Bukkit, which returns it through getHook, this stub stores the hook but never exposes
     * it.
     */
    private final FishHook hook;
    private final State state;
    private boolean cancel;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) { super(player); this.caught = caught; this.hook = hook; this.state = state; }
    public Entity getCaught() { return caught; }
    public State getState() { return state; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }

    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE }
}
