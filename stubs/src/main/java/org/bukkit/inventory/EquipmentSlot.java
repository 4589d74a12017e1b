// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
