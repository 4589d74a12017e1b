// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;

public class BlockState {
    private final Block block;
    private final Material type;
    public BlockState(Block block) { this.block = block; type = block.getType(); }
    public Block getBlock() { return block; }
    public Material getType() { return type; }
}
