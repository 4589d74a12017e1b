// Stand-in server helper (not the real server): used by tests and the start command.
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Any inventory of the stand-in (a player's too: 36 storage slots, the held slot is 0). */
public class StandInInventory implements PlayerInventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    final String title;
    final List<HumanEntity> viewers = new ArrayList<>();
    private int held;

    public StandInInventory(InventoryHolder holder, InventoryType type, int size, String title) { this.holder = holder; this.type = type; items = new ItemStack[size]; this.title = title; }
    private static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }
    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int i) { return empty(items[i]) ? null : items[i]; }
    @Override public void setItem(int i, ItemStack s) { items[i] = empty(s) ? null : s.clone(); }
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack s = add[a];
            int n = s.getAmount(), max = s.getMaxStackSize();
            for (int i = 0; i < items.length && n > 0; i++) if (items[i] != null && items[i].isSimilar(s) && items[i].getAmount() < max) {
                int k = Math.min(n, max - items[i].getAmount()); items[i].setAmount(items[i].getAmount() + k); n -= k;
            }
            for (int i = 0; i < items.length && n > 0; i++) if (getItem(i) == null) {
                int k = Math.min(n, max); items[i] = s.clone(); items[i].setAmount(k); n -= k;
            }
            if (n > 0) { ItemStack r = s.clone(); r.setAmount(n); left.put(a, r); }
        }
        return left;
    }
    @Override public HashMap<Integer, ItemStack> removeItem(ItemStack... rem) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < rem.length; a++) {
            int n = rem[a].getAmount();
            for (int i = 0; i < items.length && n > 0; i++) if (getItem(i) != null && items[i].isSimilar(rem[a])) {
                int k = Math.min(n, items[i].getAmount()); items[i].setAmount(items[i].getAmount() - k); n -= k;
                if (items[i].getAmount() <= 0) items[i] = null;
            }
            if (n > 0) { ItemStack r = rem[a].clone(); r.setAmount(n); left.put(a, r); }
        }
        return left;
    }
    @Override public ItemStack[] getContents() { ItemStack[] c = new ItemStack[items.length]; for (int i = 0; i < c.length; i++) c[i] = getItem(i); return c; }
    @Override public void setContents(ItemStack[] c) { for (int i = 0; i < items.length; i++) setItem(i, i < c.length ? c[i] : null); }
    /**
     * Bukkit's player inventory has 41 slots, armour and off hand after the 36 storage ones, and
     * returns only those 36 here; this stub has no extra slots, so both calls give the same array.
     */
    @Override public ItemStack[] getStorageContents() { return getContents(); }
    @Override public void setStorageContents(ItemStack[] c) { setContents(c); }
    @Override public boolean contains(Material m) { return first(m) >= 0; }
    @Override public boolean containsAtLeast(ItemStack s, int amount) {
        int n = 0;
        for (ItemStack i : getContents()) if (i != null && i.isSimilar(s)) n += i.getAmount();
        return n >= amount;
    }
    @Override public int first(Material m) { for (int i = 0; i < items.length; i++) if (getItem(i) != null && items[i].getType() == m) return i; return -1; }
    @Override public int firstEmpty() { for (int i = 0; i < items.length; i++) if (getItem(i) == null) return i; return -1; }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public void clear(int i) { items[i] = null; }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack getItemInMainHand() { ItemStack s = getItem(held); return s == null ? new ItemStack(Material.AIR) : s; }
    @Override public void setItemInMainHand(ItemStack s) { setItem(held, s); }
    @Override public int getHeldItemSlot() { return held; }
    /**
     * Bukkit throws IllegalArgumentException for a slot outside 0 to 8; this stub stores any
     * value, and a later getItemInMainHand then indexes the array with it.
     */
    @Override public void setHeldItemSlot(int slot) { held = slot; }
}
