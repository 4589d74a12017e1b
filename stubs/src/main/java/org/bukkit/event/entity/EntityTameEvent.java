// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityTameEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
    private final AnimalTamer owner;
    private boolean cancel;

    public EntityTameEvent(LivingEntity entity, AnimalTamer owner) { super(entity); this.owner = owner; }
    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    public AnimalTamer getOwner() { return owner; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
