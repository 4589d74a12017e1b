// Stand-in for MythicLib (not the real plug-in): an item's tags are read from its meta's
// persistent data, STRING values under the key "mythiclib:<path in lower case>".
package io.lumine.mythic.lib.api.item;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class NBTItem {
    private final ItemMeta meta;

    private NBTItem(ItemStack item) { meta = item == null ? null : item.getItemMeta(); }
    public static NBTItem get(ItemStack item) { return new NBTItem(item); }

    public boolean hasType() { return tag("MMOITEMS_ITEM_TYPE") != null; }
    public String getType() { return tag("MMOITEMS_ITEM_TYPE"); }
    public String getString(String path) { String s = tag(path); return s == null ? "" : s; }

    private String tag(String path) {
        return meta == null ? null : meta.getPersistentDataContainer().get(new NamespacedKey("mythiclib", path.toLowerCase()), PersistentDataType.STRING);
    }
}
