// Stand-in server helper (not the real server): used by tests and the start command.
package standin;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/** Every non-player entity of the stand-in: a type, a place, persistent data, passengers, an item (for ITEM) and a killer. */
public class StandInEntity implements LivingEntity, Vehicle, Item {
    private final EntityType type;
    protected UUID uuid = UUID.randomUUID();
    protected Location location;
    private final StandInPDC pdc = new StandInPDC();
    private final List<Entity> passengers = new ArrayList<>();
    private ItemStack item;
    private Player killer;
    private boolean dead;

    public StandInEntity(EntityType type, Location location) { this.type = type; this.location = location; }
    @Override public EntityType getType() { return type; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public String getName() {
        StringBuilder b = new StringBuilder();
        for (String w : type.name().toLowerCase().split("_")) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    /**
     * This stub always moves the entity and returns true; Bukkit returns false without moving an
     * entity that carries passengers or has been removed.
     */
    @Override public boolean teleport(Location l) { location = l.clone(); return true; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    @Override public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    @Override public boolean addPassenger(Entity e) { return !passengers.contains(e) && passengers.add(e); }
    @Override public boolean isDead() { return dead; }
    @Override public void remove() { dead = true; }
    @Override public Player getKiller() { return killer; }
    @Override public void setKiller(Player killer) { this.killer = killer; }
    @Override public ItemStack getItemStack() { return item; }
    @Override public void setItemStack(ItemStack s) { item = s == null ? null : s.clone(); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + type + "," + getName() + "}"; }
}
