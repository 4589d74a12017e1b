// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {
    public Ageable(Material material) { super(material); }
}
