package com.tellelin.contractrpg.contracts;

/**
 * SubObjective stores these by name() and reads them back with valueOf, so renaming a constant
 * makes stored steps fail to load as null.
 */
public enum MissionType {
    HUNTING,             // Kill mobs
    MINING,              // Mine blocks
    FISHING,             // Catch fish
    CRAFTING,            // Craft items
    DELIVER,             // Deliver an item
    DELIVER_MMOITEM,     // Deliver an MMOItem
    HUNT_MYTHICMOB,      // Kill a MythicMobs mob

    ENCHANTING,          // Enchant an item
    SMELTING,            // Smelt items in a furnace
    BREEDING,            // Breed animals
    TAMING,              // Tame an animal
    TRADING,             // Trade with a villager

    BLOCK_PLACE,         // Place blocks
    XP_GAIN,             // Gain experience
    KILL_PLAYER,         // Kill another player

    EXPLORE,             // Reach a location
    VISIT_BIOME,         // Visit a biome
    DAMAGE_DEALT,        // Deal damage
    DAMAGE_TAKEN,        // Take damage
    RIDE,                // Ride a mount

    PLAYTIME,            // Accumulate playtime
    STRUCTURE            // Enter a structure
}
