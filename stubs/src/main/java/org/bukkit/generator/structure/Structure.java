// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.generator.structure;

import org.bukkit.Keyed;

public abstract class Structure implements Keyed { }
