// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import standin.StandInEntity;

public class World {
    private final String name;
    private final UUID uid;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<Long, Biome> biomes = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    public World(String name) { this.name = name; uid = UUID.nameUUIDFromBytes(name.getBytes()); }
    public String getName() { return name; }
    public UUID getUID() { return uid; }
    /**
     * Always the fixed point 0, 64, 0; Paper returns the world's configured spawn.
     */
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public Chunk getChunkAt(int x, int z) { return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(this, x, z)); }
    public Chunk getChunkAt(Location l) { return getChunkAt(l.getBlockX() >> 4, l.getBlockZ() >> 4); }
    public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z)); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    /**
     * Ignores y and gives PLAINS for unset columns; Paper stores biomes in three dimensions.
     */
    public Biome getBiome(int x, int y, int z) { return biomes.getOrDefault(((long) x << 32) ^ (z & 0xffffffffL), Biome.PLAINS); }
    public void setBiome(int x, int y, int z, Biome b) { biomes.put(((long) x << 32) ^ (z & 0xffffffffL), b); }
    public Entity spawnEntity(Location l, EntityType type) { Entity e = new StandInEntity(type, l.clone()); entities.add(e); return e; }
    public Item dropItem(Location l, ItemStack item) { StandInEntity e = new StandInEntity(EntityType.ITEM, l.clone()); e.setItemStack(item); entities.add(e); return e; }
    /**
     * Drops at the exact location; Paper adds a small random offset.
     */
    public Item dropItemNaturally(Location l, ItemStack item) { return dropItem(l, item); }
    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
        return out;
    }
    public List<Entity> getEntities() { entities.removeIf(Entity::isDead); List<Entity> out = new ArrayList<>(entities); out.addAll(getPlayers()); return out; }
}
