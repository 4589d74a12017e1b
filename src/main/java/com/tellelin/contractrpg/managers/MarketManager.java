package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Player market orders for items.
 *
 * Each order keeps its creator, the item, the amount still remaining, a unit price
 * and the money held in escrow. Items waiting to be handed to a player are kept as
 * claims.
 *
 * Persisted to market.yml so orders and claims survive restarts.
 */
public class MarketManager {

    private final ContractRPG plugin;
    private final File file;
    private final YamlConfiguration cfg;

    /** A market order. */
    public static class Order {
        public final String id;
        public final UUID creator;
        public final String creatorName;
        /** Representative copy of the item (amount = 1) used for matching and display. */
        public final ItemStack item;
        public final int amount;
        public int remaining;
        public final double unitPrice;
        /** Money still held in escrow for this order. */
        public double escrow;

        public Order(String id, UUID creator, String creatorName, ItemStack item,
              int amount, double unitPrice, int remaining, double escrow) {
            this.id = id;
            this.creator = creator;
            this.creatorName = creatorName;
            // The stored item always has amount 1, so matching and the saved key ignore stack
            // size.
            this.item = normalizar(item);
            this.amount = amount;
            this.unitPrice = unitPrice;
            this.remaining = remaining;
            this.escrow = escrow;
        }

        public Material getMaterial() { return item.getType(); }
        public String displayName() {
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName() && !meta.getDisplayName().isEmpty()) return meta.getDisplayName();
            return item.getType().name();
        }
        public boolean matches(ItemStack other) {
            // isSimilar compares everything except the amount.
            return other != null && item.isSimilar(other);
        }
    }

    /** Devuelve una copia lista para guardar como clave: amount=1. */
    private static ItemStack normalizar(ItemStack it) {
        ItemStack copia = it.clone();
        copia.setAmount(1);
        return copia;
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();

    public MarketManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "market.yml");
        // This configuration is kept for the manager's lifetime. Claims live only in it, while
        // orders are mirrored in the map and written back by save().
        this.cfg = YamlConfiguration.loadConfiguration(file);
        load();
    }

    // ------------------------------------------------------------------ persistence

    private void load() {
        orders.clear();
        if (!cfg.isConfigurationSection("orders")) return;
        for (String id : cfg.getConfigurationSection("orders").getKeys(false)) {
            String base = "orders." + id + ".";
            try {
                UUID creator = UUID.fromString(cfg.getString(base + "creator"));
                String name = cfg.getString(base + "creator-name", "?");
                ItemStack item = cfg.getItemStack(base + "item");
                // Compatibilidad con pedidos guardados solo con material.
                if (item == null) {
                    String matName = cfg.getString(base + "material");
                    if (matName == null) throw new IllegalArgumentException("sin item ni material");
                    item = new ItemStack(Material.valueOf(matName));
                }
                int amount = cfg.getInt(base + "amount");
                // Entries without a remaining count default to the full amount.
                int remaining = cfg.getInt(base + "remaining", amount);
                double unit = cfg.getDouble(base + "unit-price");
                double escrow = cfg.getDouble(base + "escrow");
                orders.put(id, new Order(id, creator, name, item, amount, unit, remaining, escrow));
            } catch (Exception e) {
                plugin.getLogger().warning("Invalid order in market.yml: " + id);
            }
        }
    }

    public void save() {
        // The orders section is wiped first so removed orders do not linger. Claims are left
        // untouched.
        cfg.set("orders", null);
        for (Order o : orders.values()) {
            String base = "orders." + o.id + ".";
            cfg.set(base + "creator", o.creator.toString());
            cfg.set(base + "creator-name", o.creatorName);
            cfg.set(base + "item", o.item);
            cfg.set(base + "amount", o.amount);
            cfg.set(base + "remaining", o.remaining);
            cfg.set(base + "unit-price", o.unitPrice);
            cfg.set(base + "escrow", o.escrow);
        }
        try { cfg.save(file); } catch (IOException e) {
            plugin.getLogger().warning("Could not save market.yml: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------ accessors

    /** Orders that still have units remaining. */
    public List<Order> openOrders() {
        List<Order> out = new ArrayList<>();
        // Filled orders stay in the map and in ordersOf(), but are excluded here.
        for (Order o : orders.values()) if (o.remaining > 0) out.add(o);
        return out;
    }

    public List<Order> ordersOf(UUID creator) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.creator.equals(creator)) out.add(o);
        return out;
    }

    public Order get(String id) { return orders.get(id); }

    /** Create and persist an order; the whole total price is stored as escrow. */
    public Order create(UUID creator, String creatorName, ItemStack item,
                        int amount, double totalPrice) {
        // The id is "o" + millis in base 36 + the current order count. For example, millis 1000
        // ("rs") with 3 orders gives "ors3".
        String id = "o" + Long.toString(System.currentTimeMillis(), 36) + orders.size();
        // The unit price is the total divided by the amount; for example, 100 for 8 items gives
        // 12.5 each.
        double unit = totalPrice / amount;
        // Remaining starts at the full amount, and the whole total is held as escrow.
        Order o = new Order(id, creator, creatorName, item, amount, unit, amount, totalPrice);
        orders.put(id, o);
        save();
        return o;
    }

    public void remove(String id) {
        orders.remove(id);
        save();
    }

    // ------------------------------------------------------------------ claims

    /** Un lote de ítems acumulado para entregar a un jugador. */
    public static class Claim {
        public final ItemStack item;
        public int count;
        public Claim(ItemStack item, int count) { this.item = normalizar(item); this.count = count; }
    }

    /** Añade ítems a los que esperan entrega de un jugador, agrupando ítems similares. */
    public void addClaim(UUID creator, ItemStack item, int count) {
        // Claims are re-read from the configuration on every call, then the full list is written
        // back.
        List<Claim> lista = getClaims(creator);
        for (Claim c : lista) {
            // Items similar to an existing claim are merged into it by summing the counts.
            if (c.item.isSimilar(item)) {
                c.count += count;
                guardarClaims(creator, lista);
                return;
            }
        }
        lista.add(new Claim(item, count));
        guardarClaims(creator, lista);
    }

    /** Ítems que esperan entrega de un jugador (claves = id posicional). */
    public List<Claim> getClaims(UUID creator) {
        List<Claim> out = new ArrayList<>();
        ConfigurationSection sec = cfg.getConfigurationSection("claims." + creator);
        if (sec == null) return out;
        for (String k : sec.getKeys(false)) {
            ConfigurationSection entrada = sec.getConfigurationSection(k);
            if (entrada != null) {
                ItemStack it = entrada.getItemStack("item");
                int n = entrada.getInt("count", 0);
                if (it != null && n > 0) out.add(new Claim(it, n));
            } else {
                // Compatibilidad con el formato viejo: materialName -> cantidad.
                try {
                    int n = sec.getInt(k, 0);
                    if (n > 0) out.add(new Claim(new ItemStack(Material.valueOf(k)), n));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        return out;
    }

    /** Sobrescribe la lista de entregas pendientes de un jugador. */
    private void guardarClaims(UUID creator, List<Claim> lista) {
        // The player's section is rewritten with fresh indexes 0..n-1, which drops claims with a
        // count of 0 or less and closes gaps.
        cfg.set("claims." + creator, null);
        int i = 0;
        for (Claim c : lista) {
            if (c.count <= 0) continue;
            String base = "claims." + creator + "." + (i++) + ".";
            cfg.set(base + "item", c.item);
            cfg.set(base + "count", c.count);
        }
        // Every claim change saves the whole file, orders included.
        save();
    }

    public void clearClaims(UUID creator) {
        cfg.set("claims." + creator, null);
        save();
    }
}
