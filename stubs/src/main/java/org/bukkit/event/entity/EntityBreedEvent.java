// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * The bred-with item and experience are dropped and mother and father have no getters, whereas
 * Bukkit exposes all of them.
 */
public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
    private final LivingEntity mother, father, breeder;
    private boolean cancel;

    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) {
        super(child); this.mother = mother; this.father = father; this.breeder = breeder;
    }
    @Override public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }
    public LivingEntity getBreeder() { return breeder; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
