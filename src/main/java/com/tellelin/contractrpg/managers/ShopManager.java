/*
 * Sells configured items for contract points through a 54-slot chest view. The view's holder
 * carries the shop.yml entry ids in slot order, so a click maps back to its config key. open draws
 * clones of the items with price lore appended. edit either opens the removal view or appends the
 * held item under the first free numeric key. onClick cancels every click in these views and then
 * either deletes the entry or charges points and gives the item. cfg is loaded once in the
 * constructor and saved after each change.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Tienda de puntos de contrato: shop.yml guarda {@code items.<n>.item} (ItemStack) y
 * {@code items.<n>.price} (puntos). Clic compra; en modo edición, clic quita la entrada.
 */
public class ShopManager implements Listener {

    private final ContractRPG plugin;
    private final File file;
    /**
     * The configuration is read from disk only here, so every later read and write goes through
     * this in-memory copy.
     */
    private final YamlConfiguration cfg;

    /** Vista de compra; guarda el id de cada ranura. */
    public static class ShopHolder implements InventoryHolder {
        /**
         * The index in this list is the slot number. A click on slot i refers to entry ids.get(i).
         */
        final List<String> ids;
        ShopHolder(List<String> ids) { this.ids = ids; }
        /**
         * The holder only marks the view, so the listeners can tell it apart from other
         * inventories.
         */
        public Inventory getInventory() { return null; }
    }
    /** Vista de edición: un clic quita la entrada. */
    public static class EditHolder extends ShopHolder { EditHolder(List<String> ids) { super(ids); } }

    public ShopManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "shop.yml");
        // On first run, the bundled shop.yml is copied to the data folder without overwriting
        // anything.
        if (!file.exists()) plugin.saveResource("shop.yml", false);
        this.cfg = YamlConfiguration.loadConfiguration(file);
    }

    private String msg(String key) { return plugin.getLangManager().getMessage("shop." + key); }

    /** Abre la tienda (edit = modo edición). Solo caben las primeras 54 entradas. */
    public void open(Player p, boolean edit) {
        List<String> ids = new ArrayList<>();
        ConfigurationSection sec = cfg.getConfigurationSection("items");
        // Entries with no readable item are skipped so that slots stay aligned with ids. Entries
        // after the 54th are not shown.
        if (sec != null) for (String id : sec.getKeys(false)) if (sec.getItemStack(id + ".item") != null && ids.size() < 54) ids.add(id);
        Inventory inv = Bukkit.createInventory(edit ? new EditHolder(ids) : new ShopHolder(ids), 54,
                MessageUtils.parse(msg(edit ? "edit-title" : "title")));
        for (int i = 0; i < ids.size(); i++) {
            // The stored item is cloned so that the appended lore never reaches shop.yml.
            // getItemStack cannot be null here because of the filter above.
            ItemStack it = cfg.getItemStack("items." + ids.get(i) + ".item").clone();
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                // Existing lore is kept. The price line and the action hint are added after it.
                List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
                lore.add(MessageUtils.parse(msg("price").replace("%price%", String.valueOf(cfg.getInt("items." + ids.get(i) + ".price")))));
                lore.add(MessageUtils.parse(msg(edit ? "click-remove" : "click-buy")));
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            inv.setItem(i, it);
        }
        p.openInventory(inv);
    }

    /** {@code /contract shopedit [price]}: sin precio abre el modo edición; con precio añade el ítem en mano. */
    public void edit(Player p, String price) {
        if (price == null) { open(p, true); return; }
        int precio;
        // Text that is not a number becomes 0, so it is rejected with the same bad-price message
        // as zero or negative prices.
        try { precio = Integer.parseInt(price); } catch (NumberFormatException e) { precio = 0; }
        if (precio <= 0) { MessageUtils.sendMessage(p, msg("bad-price")); return; }
        ItemStack mano = p.getInventory().getItemInMainHand();
        if (mano == null || mano.getType().isAir()) { MessageUtils.sendMessage(p, msg("empty-hand")); return; }
        int n = 1;
        while (cfg.contains("items." + n)) n++;
        // The whole stack is stored, so a purchase later gives that same amount.
        cfg.set("items." + n + ".item", mano.clone());
        cfg.set("items." + n + ".price", precio);
        save();
        MessageUtils.sendMessage(p, msg("added").replace("%item%", mano.getType().name()).replace("%price%", String.valueOf(precio)));
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The pattern also matches EditHolder. Because the top inventory is tested, clicks in the
        // player's own inventory are cancelled as well while a shop view is open.
        if (!(event.getView().getTopInventory().getHolder() instanceof ShopHolder h)) return;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Empty shop slots and the bottom inventory, whose raw slots start at 54, fall outside ids
        // and are ignored.
        if (slot < 0 || slot >= h.ids.size()) return;
        Player p = (Player) event.getWhoClicked();
        String base = "items." + h.ids.get(slot);
        ItemStack it = cfg.getItemStack(base + ".item");
        if (it == null) return; // quitada mientras la vista seguía abierta
        if (h instanceof EditHolder) {
            // Setting the section to null deletes both item and price. Reopening rebuilds the
            // slot-to-id mapping.
            cfg.set(base, null);
            save();
            MessageUtils.sendMessage(p, msg("removed").replace("%item%", it.getType().name()));
            open(p, true);
            return;
        }
        int precio = cfg.getInt(base + ".price");
        PlayerData d = plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId());
        int puntos = d == null ? 0 : d.getContractPoints();
        // A player with no cached data is treated as having 0 points and is refused.
        if (d == null || puntos < precio) {
            MessageUtils.sendMessage(p, msg("no-points").replace("%price%", String.valueOf(precio)).replace("%points%", String.valueOf(puntos)));
            return;
        }
        // Points are taken before the item is given.
        d.addContractPoints(-precio);
        // Lo que no cabe cae a los pies del jugador.
        for (ItemStack resto : p.getInventory().addItem(it.clone()).values()) p.getWorld().dropItem(p.getLocation(), resto);
        MessageUtils.sendMessage(p, msg("bought").replace("%amount%", String.valueOf(it.getAmount()))
                .replace("%item%", it.getType().name()).replace("%price%", String.valueOf(precio)));
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Drags could spread items into shop slots, so they are cancelled in both views.
        if (event.getView().getTopInventory().getHolder() instanceof ShopHolder) event.setCancelled(true);
    }

    private void save() {
        // A failed save is only logged, and the change stays in memory.
        try { cfg.save(file); } catch (IOException e) {
            plugin.getLogger().warning("Could not save shop.yml: " + e.getMessage());
        }
    }
}
