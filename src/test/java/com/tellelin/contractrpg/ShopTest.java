/*
 * Tests the points shop and its PlaceholderAPI expansion by driving players through commands and
 * inventory clicks on the test server. Each test then reads back the cached player data, the open
 * inventory, the messages sent and the saved shop.yml. Every test starts in a fresh data folder,
 * so the assertions rely on the default shop contents, such as diamonds in slot 0 and bread in
 * slot 3. Two tests disable and load the plugin partway through to check that state survives a
 * restart, and they reassign the plugin field to the new instance.
 */
package com.tellelin.contractrpg;

import static org.junit.jupiter.api.Assertions.*;

import com.tellelin.contractrpg.data.PlayerData;

import java.io.File;
import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The points shop (shop, shopedit) and the PlaceholderAPI expansion. */
class ShopTest extends ServerTest {

    /**
     * Returns the cached record itself, so setters called on it change what the shop and the
     * placeholders read.
     */
    private PlayerData datos(Player p) { return plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId()); }

    /**
     * Loads shop.yml from disk on every call, so each assertion sees what shopedit last wrote.
     */
    private YamlConfiguration shopYml() { return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "shop.yml")); }

    @Test
    void comprarConPuntosYQuedarseCorto() {
        Player p = server.join("Alex");
        // 60 points covers one 50-point purchase but not a second one, which is the case the test
        // needs.
        datos(p).setContractPoints(60);
        p.performCommand("contract shop");
        Inventory vista = p.getOpenInventory().getTopInventory();
        assertEquals(Material.DIAMOND, vista.getItem(0).getType());
        assertEquals(3, vista.getItem(0).getAmount());
        assertTrue(vista.getItem(0).getItemMeta().getLore().stream().anyMatch(l -> l.contains("50 puntos")));

        // The click must be cancelled so the displayed item cannot be lifted out of the shop; 60 -
        // 50 leaves 10 points.
        assertTrue(server.click(p, 0).isCancelled()); // 3 diamantes por 50
        assertEquals(10, datos(p).getContractPoints());
        assertTrue(p.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 3));
        assertTrue(server.lastMessage(p).contains("Has comprado"));

        // With 10 points left, the second 50-point purchase is refused and neither points nor
        // inventory change.
        server.click(p, 0); // le faltan puntos
        assertEquals(10, datos(p).getContractPoints());
        assertFalse(p.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 4));
        assertTrue(server.lastMessage(p).contains("Puntos insuficientes"));

        // Inventario lleno: el pan (16 por 5) cae a sus pies.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        // All 36 storage slots hold full stone stacks, so the bread cannot fit and is dropped as
        // an item entity; 10 - 5 leaves 5 points.
        server.click(p, 3);
        assertEquals(5, datos(p).getContractPoints());
        assertTrue(server.world().getEntities().stream().anyMatch(e -> e instanceof Item i
                && i.getItemStack().getType() == Material.BREAD && i.getItemStack().getAmount() == 16));
    }

    @Test
    void shopeditAnadeYQuitaYGuardaEnShopYml() {
        Player admin = server.join("Admin");
        admin.setOp(true);
        // Setting a price needs an item in the main hand, so with an empty hand the command only
        // warns.
        admin.performCommand("contract shopedit 25");
        assertTrue(server.lastMessage(admin).contains("ítem en la mano"));
        admin.getInventory().setItemInMainHand(new ItemStack(Material.EMERALD, 4));
        // A price that does not parse as a number is refused with the message asking for a value
        // above 0.
        admin.performCommand("contract shopedit cero");
        assertTrue(server.lastMessage(admin).contains("mayor que 0"));
        admin.performCommand("contract shopedit 25");
        // The default shop uses keys 1 to 4, so the new entry is stored under key 5 with the held
        // stack and its price.
        assertEquals(new ItemStack(Material.EMERALD, 4), shopYml().getItemStack("items.5.item"));
        assertEquals(25, shopYml().getInt("items.5.price"));

        // Without a price argument shopedit opens the edit view, where clicking a slot deletes
        // that entry and the fifth entry shows in slot 4.
        admin.performCommand("contract shopedit"); // modo edición
        Inventory vista = admin.getOpenInventory().getTopInventory();
        assertEquals(Material.EMERALD, vista.getItem(4).getType());
        server.click(admin, 0);
        // Keys are not renumbered after a delete, but the view is rebuilt, so the remaining
        // entries shift one slot to the left.
        assertFalse(shopYml().contains("items.1"));
        assertEquals(Arrays.asList("2", "3", "4", "5"), shopYml().getConfigurationSection("items").getKeys(false).stream().toList());
        assertEquals(Material.GOLDEN_APPLE, admin.getOpenInventory().getTopInventory().getItem(0).getType());

        // Tras reiniciar, la tienda sigue como quedó.
        server.disable(plugin);
        // Disabling and loading again acts as a restart; the new instance reads shop.yml back, and
        // the emerald appears in slot 3 because one earlier entry was removed.
        plugin = (ContractRPG) server.load(getClass().getClassLoader());
        Player p = server.join("Alex");
        p.performCommand("contract shop");
        assertEquals(Material.EMERALD, p.getOpenInventory().getTopInventory().getItem(3).getType());
    }

    @Test
    void placeholdersConYSinPlaceholderApi() {
        Player p = server.join("Alex");
        p.setOp(true);
        p.performCommand("contract placeholders");
        // Before PlaceholderAPI is marked present, the command only reports that it is not
        // installed.
        assertTrue(server.lastMessage(p).contains("PlaceholderAPI no está instalado"));

        // Marking PlaceholderAPI present matters to a freshly loaded instance, hence the disable
        // and load that follow.
        server.markPresent("PlaceholderAPI");
        server.disable(plugin);
        plugin = (ContractRPG) server.load(getClass().getClassLoader());
        // Alex joined before the reload, and his data is read from the new instance's cache.
        PlayerData d = datos(p);
        d.setLevel(4); d.setExperience(120); d.setContractPoints(33); d.setTotalContractsCompleted(7);
        server.join("Bea");
        server.tick(101); // primera carga de los tops
        assertEquals("4 120 33 7", PlaceholderAPI.setPlaceholders(p,
                "%contractrpg_level% %contractrpg_experience% %contractrpg_points% %contractrpg_completed%"));
        // Bea, with 0 points, ranks second; rank 3 does not exist, and rank 0 and a non-numeric
        // rank are invalid, so all three expand to an empty string, as the separators show.
        assertEquals("Alex 33 Bea 0 | ||", PlaceholderAPI.setPlaceholders(p, "%contractrpg_top_points_1_name% "
                + "%contractrpg_top_points_1_value% %contractrpg_top_points_2_name% %contractrpg_top_points_2_value% | "
                + "%contractrpg_top_points_3_name%|%contractrpg_top_level_0_value%|%contractrpg_top_points_x_name%"));

        p.performCommand("contract placeholders");
        // The placeholders command lists each placeholder followed by its current value for the
        // sender.
        assertTrue(server.messages(p).stream().anyMatch(m -> m.contains("%contractrpg_points%") && m.endsWith("33")));
        assertTrue(server.messages(p).stream().anyMatch(m -> m.contains("%contractrpg_top_level_1_name%") && m.endsWith("Alex")));
    }
}
