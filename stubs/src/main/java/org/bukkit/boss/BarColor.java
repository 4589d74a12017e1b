// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.boss;

public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
