// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.boss;

public enum BarFlag { DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG }
