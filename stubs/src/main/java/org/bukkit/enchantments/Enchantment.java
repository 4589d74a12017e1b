// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;

public abstract class Enchantment implements Keyed { }
