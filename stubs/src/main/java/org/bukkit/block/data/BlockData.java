// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData {
    private final Material material;
    public BlockData(Material material) { this.material = material; }
    public Material getMaterial() { return material; }
}
