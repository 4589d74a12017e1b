// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Only some of Bukkit's entity types exist here, so valueOf on any other real name throws
 * IllegalArgumentException.
 */
public enum EntityType implements Keyed {
    PLAYER(true, false), ARMOR_STAND(true, true), ITEM(false, true), ZOMBIE(true, true), SKELETON(true, true),
    CREEPER(true, true), SPIDER(true, true), ENDERMAN(true, true), COW(true, true), PIG(true, true), SHEEP(true, true),
    CHICKEN(true, true), WOLF(true, true), CAT(true, true), HORSE(true, true), DONKEY(true, true), VILLAGER(true, true),
    WITCH(true, true), BLAZE(true, true), SLIME(true, true), MINECART(false, true), BOAT(false, true),
    FISHING_BOBBER(false, false), EXPERIENCE_ORB(false, true);
    private final boolean alive, spawnable;
    EntityType(boolean alive, boolean spawnable) { this.alive = alive; this.spawnable = spawnable; }
    public boolean isAlive() { return alive; }
    public boolean isSpawnable() { return spawnable; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
