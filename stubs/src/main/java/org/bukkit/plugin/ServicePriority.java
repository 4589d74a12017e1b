// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
