/*
 * Exercises the /contract subcommands end to end. Each test joins players, sends commands, and
 * checks the colour-stripped chat or console text together with the plugin's managers, the economy
 * balances and the YAML files in the data folder. The run and console helpers return only one
 * command's output by noting how many messages existed before dispatch. Several tests edit YAML
 * files and then reload, or reload the plugin itself, so later assertions depend on that order.
 * Spanish aliases such as mercado, encargos, puntos, nivel and crear are checked alongside the
 * English names.
 */
package com.tellelin.contractrpg.commands;

import static org.junit.jupiter.api.Assertions.*;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.ServerTest;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.editor.ContractEditorGUI;
import com.tellelin.contractrpg.managers.PartyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ContractCommandTest extends ServerTest {

    /** Runs the command and returns what the player was sent by it, without colours. */
    private String run(Player p, String cmd) {
        // Taking the message count before the command lets the helper return only this command's
        // output, even though earlier messages stay in the list.
        int n = server.messages(p).size();
        p.performCommand(cmd);
        return plain(String.join("\n", server.messages(p).subList(n, server.messages(p).size())));
    }

    private String console(String cmd) {
        // Works the same way as run, but on the console's output list.
        int n = server.console().size();
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
        return plain(String.join("\n", server.console().subList(n, server.console().size())));
    }

    private static String plain(String s) { return ChatColor.stripColor(s); }

    /**
     * Op status grants the admin permissions that the admin-only subcommands check.
     */
    private Player op(String name) { Player p = server.join(name); p.setOp(true); return p; }

    private PlayerData data(Player p) { return plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId()); }

    private File file(String name) { return new File(plugin.getDataFolder(), name); }

    @Test
    void helpVersionUnknownAndPermissions() {
        Player alex = server.join("Alex");
        String help = run(alex, "contract help");
        assertTrue(help.contains("/contract market") && help.contains("/contract shop"), help);
        // Admin-only subcommands are left out of a non-op player's help, while an op sees them.
        assertFalse(help.contains("/contract booster") || help.contains("/contract reset"), help);
        assertTrue(run(op("Admin"), "contract help").contains("/contract booster"));
        assertTrue(run(alex, "contract version").contains("1.0.0"));
        assertTrue(run(alex, "contract nada").contains("Subcomando desconocido: nada"));
        assertTrue(run(alex, "contract reset").contains("No tienes permiso (contractrpg.admin.reset)"));
        // A refused command must leave state unchanged, which the next line checks for the
        // booster.
        assertTrue(run(alex, "contract booster 2 60").contains("No tienes permiso (contractrpg.admin)"));
        assertTrue(run(alex, "contract global next").contains("No tienes permiso (contractrpg.admin.reset)"));
        assertFalse(plugin.getBoosterManager().isActive());
        // stats needs a player sender, so the console gets the player-only message, while version
        // also works from the console.
        assertTrue(console("contract stats").contains("solo lo puede usar un jugador"));
        assertTrue(console("contract version").contains("1.0.0"));
    }

    @Test
    void marketEscrowFulfillClaimCancel() {
        Player ana = server.join("Ana"), bea = server.join("Bea");
        server.economy().depositPlayer(ana, 150);
        // A non-numeric amount prints the usage instead of creating an order.
        assertTrue(run(ana, "contract market create diamond diez 100").contains("Uso: /contract market"));
        // An order for 10 diamonds with a total of 100 escrows 100 of Ana's 150, leaving 50, at
        // 10.00 per unit.
        assertTrue(run(ana, "contract mercado crear diamond 10 100").contains("10x DIAMOND"));
        assertEquals(50, server.economy().getBalance(ana), 1e-9);
        String id = plugin.getMarketManager().openOrders().get(0).id;
        assertTrue(console("contract market").contains(id + " DIAMOND x10/10 a 10.00 $ c/u de Ana"));
        assertTrue(run(ana, "contract market mine").contains(id));

        bea.getInventory().addItem(new ItemStack(Material.DIAMOND, 4));
        // Bea delivers only the 4 diamonds she holds and earns 4 × 10 = 40 from the escrow, while
        // the rest of the order stays open.
        assertTrue(run(bea, "contract encargos cumplir " + id).contains("4x DIAMOND"));
        assertEquals(40, server.economy().getBalance(bea), 1e-9);
        assertFalse(bea.getInventory().contains(Material.DIAMOND));
        // Delivered items are held for the buyer until she claims them.
        assertTrue(run(ana, "contract market claim").contains("4 ítems"));
        assertTrue(ana.getInventory().contains(Material.DIAMOND));

        assertTrue(run(bea, "contract market cancel " + id).contains("no es tuyo"));
        // Cancelling refunds the undelivered 6 × 10 = 60, bringing Ana from 50 to 110.
        assertTrue(run(ana, "contract market cancelar " + id).contains("Reembolso: 60.00 $"));
        assertEquals(110, server.economy().getBalance(ana), 1e-9);
        assertTrue(run(ana, "contract market").contains("No hay pedidos"));
        assertTrue(console("contract market claim").contains("solo lo puede usar un jugador"));
    }

    @Test
    void marketWithoutEconomy() {
        Player ana = server.join("Ana");
        server.economy().depositPlayer(ana, 10);
        // This order is created while Vault is present, so it still exists later when cancel is
        // tried without an economy.
        run(ana, "contract market create stone 5 10");
        server.disable(plugin);
        // Vault is disabled before the load, so the new instance starts without an economy.
        server.disable(Bukkit.getPluginManager().getPlugin("Vault"));
        plugin = (ContractRPG) server.load(getClass().getClassLoader());
        assertTrue(run(ana, "contract market create stone 5 10").contains("necesita una economía"));
        // Sin economía no se puede reembolsar, así que el pedido sigue abierto.
        String id = plugin.getMarketManager().openOrders().get(0).id;
        assertTrue(run(ana, "contract market cancel " + id).contains("necesita una economía"));
        assertEquals(1, plugin.getMarketManager().openOrders().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    void partyInviteAcceptFullDenyLeave() throws Exception {
        // A maximum size of 2 means a leader plus one member, so Cai's later accept hits the
        // limit.
        plugin.getConfig().set("party.max-size", 2);
        Player ana = server.join("Ana"), bea = server.join("Bea"), cai = server.join("Cai");
        assertTrue(run(bea, "contract party accept").contains("No tienes invitaciones"));
        // Inviting a name that has not joined prints the usage.
        assertTrue(run(ana, "contract party invite Nadie").contains("Uso: /contract party"));
        run(ana, "contract party invite Bea");
        assertTrue(plain(server.lastMessage(bea)).contains("Ana te invita a su party. Usa /contract party accept"));
        run(bea, "contract party accept");
        assertTrue(plain(server.lastMessage(ana)).contains("Bea se ha unido"));
        assertTrue(run(bea, "contract party").matches("(?s).*Tu party \\(2/2\\):\\n★ Ana \\(líder\\)\\n- Bea.*"));
        // Una party por jugador, y solo invita su líder.
        assertTrue(run(bea, "contract party invite Cai").contains("Solo el líder"));
        assertTrue(run(cai, "contract party invite Bea").contains("Bea ya está en una party"));

        run(ana, "contract party invite Cai");
        // A full party rejects the accept, and Cai is left without a party.
        assertTrue(run(cai, "contract party accept").contains("La party está llena (2)"));
        assertNull(plugin.getPartyManager().getParty(cai));
        run(ana, "contract party invite Cai");
        assertTrue(run(cai, "contract party deny").contains("rechazada"));
        assertTrue(run(cai, "contract party accept").contains("No tienes invitaciones"));
        // Una invitación caducada (60 s) ya no se puede aceptar.
        run(ana, "contract party invite Cai");
        // The expiry map is private, so reflection backdates Cai's entry by one millisecond to act
        // as an expired invitation without waiting 60 seconds.
        Field caduca = PartyManager.class.getDeclaredField("inviteExpiry");
        caduca.setAccessible(true);
        ((Map<UUID, Long>) caduca.get(plugin.getPartyManager())).put(cai.getUniqueId(), System.currentTimeMillis() - 1);
        assertTrue(run(cai, "contract party accept").contains("No tienes invitaciones"));
        assertTrue(run(bea, "contract party leave").contains("Has salido"));
        assertTrue(run(bea, "contract party").contains("No estás en una party"));
    }

    @Test
    void profileStatsTopAndAdminPlayerCommands() {
        Player alex = server.join("Alex"), admin = op("Admin");
        // Two mining records give a daily streak of 1 and make MINING the favourite, with a count
        // of 2.
        plugin.getProfileManager().record(alex.getUniqueId(), MissionType.MINING);
        plugin.getProfileManager().record(alex.getUniqueId(), MissionType.MINING);
        String profile = run(alex, "contract profile");
        assertTrue(profile.contains("Racha diaria: 1 · Favorita: MINING") && profile.contains("MINING: 2"), profile);

        assertTrue(run(admin, "contract puntos Alex 50").contains("Alex tiene ahora 50 puntos"));
        // Points are added, not set: 50 - 20 = 30.
        assertTrue(run(admin, "contract points Alex -20").contains("30 puntos"));
        assertTrue(run(admin, "contract points Alex veinte").contains("Uso: /contract points"));
        // An unknown player name prints the usage, the same as a bad number.
        assertTrue(run(admin, "contract points Nadie 5").contains("Uso: /contract points"));
        assertTrue(console("contract nivel Alex 4").contains("nivel 4"));
        // Level 0 is rejected, so the level 4 set earlier from the console stands.
        assertTrue(run(admin, "contract level Alex 0").contains("Uso: /contract level"));
        data(alex).setContractProgress("daily_miner", 12);
        // Stats shows 12/64 from the stored contract progress; this multi-objective progress is
        // added so the reset below can be shown to clear it.
        plugin.getMultiObjectiveManager().addProgress(alex.getUniqueId(), "daily_miner", 0, 3, 10);
        String stats = run(alex, "contract stats");
        assertTrue(stats.contains("Nivel 4 · Exp 0 · Puntos 30 · Completados 0"), stats);
        assertTrue(stats.contains("Minero del día 12/64"), stats);

        server.quit(alex);
        // After Alex quits, ticking past 100 refreshes the tops so they include the values just
        // set.
        server.tick(101);
        assertTrue(run(admin, "contract top").contains("#1 Alex - 4"));
        assertTrue(run(admin, "contract top points").contains("#1 Alex - 30"));
        // An unrecognised category such as dinero prints the usage.
        assertTrue(run(admin, "contract top dinero").contains("Uso: /contract top"));
        alex = server.join("Alex");
        // resetplayer returns the level to 1, zeroes points, experience and completions, and
        // clears active contracts and multi-objective progress, as the following asserts check.
        run(admin, "contract resetplayer Alex");
        PlayerData d = data(alex);
        assertEquals(1, d.getLevel());
        assertEquals(0, d.getContractPoints() + d.getExperience() + d.getTotalContractsCompleted());
        assertTrue(d.getActiveContracts().isEmpty());
        assertEquals(0, plugin.getMultiObjectiveManager().getProgress(alex.getUniqueId(), "daily_miner", 0));
    }

    @Test
    void redeemCodeOncePerPlayerAndMaxUses() throws Exception {
        Player ana = server.join("Ana"), bea = server.join("Bea");
        // Code names match regardless of case, and the default BIENVENIDA code runs its console
        // command exactly once, counted among the dispatched commands.
        assertTrue(run(ana, "contract redeem bienvenida").contains("Código BIENVENIDA canjeado"));
        assertEquals(1, server.dispatched().stream().filter("eco give Ana 100"::equals).count());
        assertTrue(run(ana, "contract redeem BIENVENIDA").contains("Ya has canjeado"));
        assertTrue(run(ana, "contract redeem NOEXISTE").contains("no existe"));
        assertTrue(run(ana, "contract redeem").contains("Uso: /contract redeem"));

        // Overwriting codes.yml and reloading replaces the codes; UNO allows one use in total,
        // even though repeat use by the same player is allowed.
        Files.writeString(file("codes.yml").toPath(), "codes:\n  UNO:\n    max-uses: 1\n    once-per-player: false\n");
        assertTrue(console("contract reload").contains("recargados"));
        assertTrue(run(ana, "contract redeem uno").contains("canjeado"));
        assertTrue(run(bea, "contract redeem uno").contains("ya no tiene usos"));
    }

    @Test
    void suggestAndSuggestions() {
        Player ana = server.join("Ana");
        assertTrue(run(ana, "contract suggest").contains("Uso: /contract suggest"));
        assertTrue(run(ana, "contract suggest más mobs raros").contains("Sugerencia guardada"));
        // Reading suggestions needs a permission that Ana lacks, while the console can list them.
        assertTrue(run(ana, "contract suggestions").contains("No tienes permiso"));
        assertTrue(console("contract suggestions").contains("Ana: más mobs raros"));
    }

    @Test
    void globalContractActiveNextResetResting() {
        Player ana = server.join("Ana"), admin = op("Admin");
        var g = plugin.getGlobalContractManager();
        // Recording 7 mining actions directly feeds the current global contract, whose target is
        // 10000.
        g.recordAction(ana, MissionType.MINING, "STONE", 7);
        assertTrue(run(ana, "contract global").contains("Minería global 7/10000 · Tu aporte: 7\nRecompensas: 1 de Dinero por bloque"));
        run(admin, "contract global reset");
        assertTrue(run(ana, "contract global").contains("0/10000 · Tu aporte: 0"));
        // next moves on to the following global contract, here hunting with a target of 2000.
        assertTrue(run(admin, "contract global next").contains("siguiente"));
        assertTrue(run(ana, "contract global").contains("Caza global 0/2000"));
        assertTrue(run(admin, "contract global otro").contains("Uso: /contract global"));
        // Reaching the 2000 target completes the contract and starts a rest period, shown as a
        // countdown of 2 to 6 hours.
        g.recordAction(ana, MissionType.HUNTING, "ZOMBIE", 2000);
        assertTrue(run(ana, "contract global").matches("(?s).*el próximo empieza en [2-6]h \\d+m \\d+s.*"));
        // En el descanso, next arranca ya el contrato que tocaba.
        run(admin, "contract global next");
        assertTrue(run(ana, "contract global").contains("Minería global 0/10000"));
    }

    @Test
    void boosterSetShowClear() {
        Player admin = op("Admin");
        assertTrue(run(admin, "contract booster").contains("No hay booster"));
        assertTrue(run(admin, "contract booster dos 60").contains("Uso: /contract booster"));
        // Sets a ×2 booster for 60 seconds; the pattern below accepts 59 or 60 in case a second
        // passes before the check.
        run(admin, "contract booster 2 60");
        assertEquals(2.0, plugin.getBoosterManager().getMultiplier());
        assertTrue(run(admin, "contract booster").matches("(?s).*Booster x2.0 · quedan (59|60) s.*"));
        run(admin, "contract booster clear");
        assertFalse(plugin.getBoosterManager().isActive());
    }

    @Test
    void editorCreateSaveEditDelete() throws Exception {
        Player admin = op("Admin");
        assertTrue(console("contract crear").contains("solo lo puede usar un jugador"));
        run(admin, "contract create");
        assertTrue(admin.getOpenInventory().getTopInventory().getHolder() instanceof ContractEditorGUI.EditorHolder);
        // Slot 10 asks for the name in chat and slot 53 saves; the tick lets the chat reply be
        // handled before the save click.
        server.click(admin, 10);
        admin.chat("Mi contrato");
        server.tick(1);
        server.click(admin, 53);
        // A new contract gets an id starting with custom_, which is found here by that prefix.
        String id = plugin.getContractManager().getAllContracts().stream()
                .filter(c -> c.getId().startsWith("custom_")).findFirst().orElseThrow().getId();
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file("contracts.yml"));
        assertEquals("Mi contrato", yml.getString("contracts." + id + ".display-name"));

        run(admin, "contract edit");
        assertTrue(admin.getOpenInventory().getTopInventory().getHolder() instanceof ContractEditorGUI.CategoriesHolder);
        assertTrue(run(admin, "contract edit nada").contains("Contrato desconocido: nada"));
        // Un dinero con decimales no es un entero: se guarda como comando, con su etiqueta.
        List<String> rewards = List.of("eco give %player% 2.5", "give %player% diamond 1");
        List<String> labels = List.of("2.5 de Dinero", "1 Diamante");
        yml.set("contracts.daily_miner.rewards", rewards);
        yml.set("contracts.daily_miner.display-rewards", labels);
        yml.save(file("contracts.yml"));
        console("contract reload");
        run(admin, "contract edit daily_miner");
        // Saving daily_miner from the editor without changes must write back the same reward
        // commands and labels.
        server.click(admin, 53);
        yml = YamlConfiguration.loadConfiguration(file("contracts.yml"));
        assertEquals(rewards, yml.getStringList("contracts.daily_miner.rewards"));
        assertEquals(labels, yml.getStringList("contracts.daily_miner.display-rewards"));

        run(admin, "contract edit " + id);
        // Slot 47 deletes the contract both from contracts.yml and from the loaded contracts.
        server.click(admin, 47);
        assertFalse(YamlConfiguration.loadConfiguration(file("contracts.yml")).contains("contracts." + id));
        assertNull(plugin.getContractManager().getContract(id));
    }

    @Test
    void analyticsAndReload() throws Exception {
        Player admin = op("Admin");
        assertTrue(run(admin, "contract analytics").contains("ningún contrato"));
        // Analytics lists contract ids by count, highest first, so a with 2 comes before b with 1.
        plugin.getAnalyticsManager().record("b");
        plugin.getAnalyticsManager().record("a");
        plugin.getAnalyticsManager().record("a");
        assertTrue(run(admin, "contract analytics").contains("a - 2\nb - 1"));

        File msgs = file("messages.yml");
        // Rewriting the version line in messages.yml and then reloading shows that messages are
        // read again from disk, with %version% still filled in.
        Files.writeString(msgs.toPath(), Files.readString(msgs.toPath()).replace("<gold>ContractRPG <white>%version%", "Versión %version%"));
        run(admin, "contract reload");
        assertTrue(run(admin, "contract version").contains("Versión 1.0.0"));
    }
}
