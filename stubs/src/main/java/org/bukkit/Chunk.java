// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import standin.StandInPDC;

public class Chunk implements PersistentDataHolder {
    private final World world;
    private final int x, z;
    private final PersistentDataContainer pdc = new StandInPDC();
    private final List<GeneratedStructure> structures = new ArrayList<>();
    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public Block getBlock(int bx, int y, int bz) { return world.getBlockAt(x * 16 + bx, y, z * 16 + bz); }
    /**
     * Returns the live list, empty until a caller adds to it; Paper reports the chunk's generated
     * structures.
     */
    public Collection<GeneratedStructure> getStructures() { return structures; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
}
