// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    Player getKiller();
    void setKiller(Player killer);
}
