// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit;

public interface Keyed { NamespacedKey getKey(); }
