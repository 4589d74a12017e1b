// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.block;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Biome implements Keyed {
    PLAINS, DESERT, FOREST, TAIGA, JUNGLE, SWAMP, OCEAN, RIVER, BEACH, SNOWY_PLAINS, SAVANNA, BADLANDS, MUSHROOM_FIELDS, NETHER_WASTES, THE_END;
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
