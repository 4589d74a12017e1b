// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    public ShapedRecipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }
    public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }
}
