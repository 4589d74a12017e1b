// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public class Ageable extends BlockData {
    private int age;
    public Ageable(Material material) { super(material); }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getMaximumAge() { return getMaterial() == Material.BEETROOTS ? 3 : 7; }
}
