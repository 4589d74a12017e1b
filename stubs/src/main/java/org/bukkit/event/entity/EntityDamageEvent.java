// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit, getFinalDamage returns the constructor damage unchanged instead of applying
 * damage modifiers, and DamageCause holds only a few causes.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
    private final DamageCause cause;
    private final double damage;
    private boolean cancel;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); this.cause = cause; this.damage = damage; }
    public final double getFinalDamage() { return damage; }
    public DamageCause getCause() { return cause; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }

    public enum DamageCause { ENTITY_ATTACK, FALL, FIRE, LAVA, DROWNING, PROJECTILE, CUSTOM }
}
