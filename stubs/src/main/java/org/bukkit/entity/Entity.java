// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends PersistentDataHolder {
    EntityType getType();
    UUID getUniqueId();
    String getName();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    boolean isDead();
    void remove();
}
