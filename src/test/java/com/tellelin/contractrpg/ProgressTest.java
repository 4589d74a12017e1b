/*
 * Drives ProgressManager through real Bukkit events, commands and menu clicks on the ServerTest
 * harness. Before each test, Alex joins and a listener records every ContractAcceptEvent and
 * ContractCompletedEvent in order, vetoing "vetado" with a reason and "vetado2" without one. The
 * helpers register contracts (nuevo), make them active at progress 0 without the menu (activo),
 * and read progress as -1 once a contract is no longer active (prog). Slot numbers passed to
 * abrirYClic depend on how the menu orders the registered contracts, as noted at each call.
 */
package com.tellelin.contractrpg;

import static org.junit.jupiter.api.Assertions.*;

import com.tellelin.contractrpg.api.*;
import com.tellelin.contractrpg.contracts.*;
import com.tellelin.contractrpg.data.PlayerData;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.*;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.bukkit.generator.structure.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The contracts menu, progress for every mission type, completion and periods. */
class ProgressTest extends ServerTest {

    Player p;
    /**
     * JUnit creates a new instance for each test by default, so this list starts empty every time.
     */
    final List<org.bukkit.event.Event> eventos = new ArrayList<>();

    @BeforeEach
    void jugador() {
        p = server.join("Alex");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler public void on(ContractCompletedEvent e) { eventos.add(e); }
            @EventHandler public void on(ContractAcceptEvent e) {
                eventos.add(e);
                // The reason is MiniMessage and reaches the player parsed, as "§cHoy no".
                if (e.getContract().getId().equals("vetado")) e.setCancelled("<red>Hoy no");
                if (e.getContract().getId().equals("vetado2")) e.setCancelled(true);
            }
        }, plugin);
    }

    Contract nuevo(String id, ContractType tipo, MissionType t, String obj, int req, int exp, int pts, int nivel) {
        // The defaults are no command rewards, one display reward line, common rarity and no loot.
        Contract c = new Contract(id, "<green>" + id, List.of("<gray>desc"), tipo, t, obj, req, new ArrayList<>(),
                List.of("150 de Dinero"), exp, pts, nivel, "common", new ArrayList<>());
        plugin.getContractManager().registerContract(c);
        return c;
    }

    Contract activo(Player q, String id, MissionType t, String obj, int req) {
        // Daily, with 0 exp, 0 points and level 1, so completing it grants nothing that other
        // assertions read.
        Contract c = nuevo(id, ContractType.DAILY, t, obj, req, 0, 0, 1);
        d(q).setContractProgress(id, 0);
        return c;
    }

    PlayerData d(Player q) { return plugin.getStorageManager().getPlayerDataFromCache(q.getUniqueId()); }
    /**
     * -1 stands for "not active", which covers both never taken and already completed.
     */
    int prog(Player q, String id) { return d(q).getActiveContracts().getOrDefault(id, -1); }
    void call(org.bukkit.event.Event e) { Bukkit.getPluginManager().callEvent(e); }
    Location at(World w, double x, double z) { return new Location(w, x, 64, z); }
    LivingEntity mob(EntityType t) { return (LivingEntity) server.world().spawnEntity(at(server.world(), 3, 3), t); }

    void romper(World w, int x, Material m) {
        // The material is set before the break event so that listeners see the intended block.
        Block b = w.getBlockAt(x, 60, 0);
        b.setType(m);
        call(new BlockBreakEvent(b, p));
    }

    void matar(LivingEntity e) {
        // Setting the killer credits the death to Alex.
        e.setKiller(p);
        call(new EntityDeathEvent(e, new ArrayList<>()));
    }

    void abrirYClic(int slot) {
        p.performCommand("contract");
        server.click(p, slot);
    }

    @Test
    void elMenuMuestraYTomaUnContrato() {
        // The lore provider is removed right after the menu opens. The lore that was already built
        // still contains its line.
        ContractRPGAPI.registerLoreProvider(new ContractLoreProvider() {
            public String key() { return "t"; }
            public List<String> lines(Player q, Contract c) { return List.of("<blue>extra " + c.getId()); }
        });
        p.performCommand("contract");
        Inventory top = p.getOpenInventory().getTopInventory();
        ContractRPGAPI.unregisterLoreProvider("t");
        assertEquals(54, top.getSize());
        ItemMeta m = top.getItem(0).getItemMeta();
        assertTrue(m.getDisplayName().contains("Minero del día"));
        String lore = String.join("\n", m.getLore());
        for (String s : List.of("Pica piedra", "MINING STONE x64", "Común", "Nivel requerido: §f1", "150 de Dinero", "extra daily_miner"))
            assertTrue(lore.contains(s), s);
        assertTrue(top.getItem(1).getItemMeta().getDisplayName().contains("Cazador semanal"));
        assertTrue(String.join("\n", top.getItem(1).getItemMeta().getLore()).contains("Recompensas:\n§7- §f1x §bEspada del cazador"));
        assertTrue(top.getItem(2).getItemMeta().getDisplayName().contains("Gran pesca"));

        // Slot 0 is daily_miner. After the click the menu is redrawn and shows 0/64.
        server.click(p, 0);
        assertEquals(0, prog(p, "daily_miner"));
        assertTrue(eventos.get(0) instanceof ContractAcceptEvent);
        assertTrue(String.join("\n", p.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore()).contains("0/64"));
    }

    @Test
    void aceptarRechazadoPorNivelOPorUnListener() {
        nuevo("vetado", ContractType.DAILY, MissionType.MINING, "STONE", 1, 0, 0, 1);
        nuevo("vetado2", ContractType.DAILY, MissionType.MINING, "STONE", 1, 0, 0, 1);
        // Alex is level 1, so the level check refuses this before any event fires.
        abrirYClic(3); // weekly_hunter: level 2
        assertTrue(server.lastMessage(p).contains("nivel"));
        abrirYClic(1); // vetado
        assertEquals("§cHoy no", server.lastMessage(p));
        abrirYClic(2); // vetado2
        assertTrue(server.lastMessage(p).contains("No puedes aceptar"));
        assertEquals(Set.of(), d(p).getActiveContracts().keySet());
        // Only the two vetoed contracts fired events, because the level-gated one was refused
        // before ContractAcceptEvent.
        assertEquals(2, eventos.size());
    }

    @Test
    void cadaTipoDeMisionAvanzaConSuEvento() {
        World w = server.world();
        Map<MissionType, String> obj = new LinkedHashMap<>();
        // Every mission type gets requirement 100 and an ANY target. The map below then overrides
        // some targets; the lower-case "stone" checks case-insensitive matching.
        for (MissionType t : MissionType.values()) obj.put(t, "ANY");
        obj.putAll(Map.of(MissionType.HUNTING, "ZOMBIE", MissionType.MINING, "stone", MissionType.FISHING, "COD",
                MissionType.CRAFTING, "BREAD", MissionType.SMELTING, "IRON_INGOT", MissionType.BREEDING, "COW",
                MissionType.TAMING, "WOLF", MissionType.VISIT_BIOME, "desert", MissionType.RIDE, "HORSE",
                MissionType.STRUCTURE, "village"));
        obj.put(MissionType.HUNT_MYTHICMOB, "Jefe");
        for (MissionType t : obj.keySet()) activo(p, t.name(), t, obj.get(t), 100);

        matar(mob(EntityType.ZOMBIE));
        matar(mob(EntityType.SKELETON));
        Player bea = server.join("Bea");
        bea.setKiller(p);
        call(new PlayerDeathEvent(bea, new ArrayList<>(), 0, "muere"));
        // MythicMobs is marked present before the boss is spawned and killed.
        server.markPresent("MythicMobs");
        MythicBukkit.inst().getMobManager().spawnMob("Jefe", at(w, 5, 5));
        for (Entity e : w.getEntities())
            if (MythicBukkit.inst().getMobManager().getActiveMob(e.getUniqueId()).isPresent()) matar((LivingEntity) e);
        romper(w, 1, Material.STONE);
        romper(w, 2, Material.DIRT);
        Block b = w.getBlockAt(3, 60, 0);
        b.setType(Material.DIRT);
        call(new BlockPlaceEvent(b, b.getState(), b, new ItemStack(Material.DIRT), p, true, EquipmentSlot.HAND));
        // The caught stack holds 2 cod, which is why FISHING expects 2.
        call(new PlayerFishEvent(p, w.dropItem(at(w, 0, 0), new ItemStack(Material.COD, 2)), null, PlayerFishEvent.State.CAUGHT_FISH));
        InventoryView mesa = p.openInventory(Bukkit.createInventory(null, InventoryType.WORKBENCH));
        call(new CraftItemEvent(new ShapedRecipe(new NamespacedKey(plugin, "pan"), new ItemStack(Material.BREAD)), mesa,
                InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        // The extracted amount of 3 is why SMELTING expects 3.
        call(new FurnaceExtractEvent(p, b, Material.IRON_INGOT, 3, 1));
        call(new EnchantItemEvent(p, mesa, b, new ItemStack(Material.IRON_SWORD), 5, new HashMap<>(), null, 5, 0));
        call(new EntityBreedEvent(mob(EntityType.COW), mob(EntityType.COW), mob(EntityType.COW), p, null, 1));
        call(new EntityTameEvent(mob(EntityType.WOLF), p));
        // The merchant view with an emerald in result slot 2 is clicked to simulate a trade.
        Inventory aldeano = Bukkit.createInventory(null, InventoryType.MERCHANT);
        aldeano.setItem(2, new ItemStack(Material.EMERALD));
        p.openInventory(aldeano);
        server.click(p, 2);
        call(new PlayerExpChangeEvent(p, 7));
        // Damage of 4.6 dealt and 2.2 taken arrive as 5 and 2 in the expected counts.
        call(new EntityDamageByEntityEvent(p, mob(EntityType.ZOMBIE), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 4.6));
        call(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, 2.2));
        // The move from x 15.5 to 20.5 enters both the desert column at x 20 and the village box
        // spanning x 16 to 32.
        w.setBiome(20, 64, 5, Biome.DESERT);
        w.getChunkAt(1, 0).getStructures().add(new GeneratedStructure(new Structure() {
            public NamespacedKey getKey() { return NamespacedKey.minecraft("village_plains"); }
        }, new BoundingBox(16, 0, 0, 32, 100, 16)));
        call(new PlayerMoveEvent(p, at(w, 15.5, 5), at(w, 20.5, 5)));
        LivingEntity caballo = mob(EntityType.HORSE);
        caballo.addPassenger(p);
        call(new VehicleMoveEvent((Vehicle) caballo, at(w, 0, 0), at(w, 1.2, 0)));
        server.tick(1200);

        // Types not listed expect 1. The two delivery types stay at 0 because they only advance
        // through menu delivery.
        Map<MissionType, Integer> esperado = new HashMap<>(Map.of(MissionType.HUNTING, 2, MissionType.FISHING, 2,
                MissionType.SMELTING, 3, MissionType.XP_GAIN, 7, MissionType.DAMAGE_DEALT, 5, MissionType.DAMAGE_TAKEN, 2,
                MissionType.DELIVER, 0, MissionType.DELIVER_MMOITEM, 0));
        for (MissionType t : obj.keySet()) assertEquals(esperado.getOrDefault(t, 1), prog(p, t.name()), t.name());
    }

    @Test
    void entregaDesdeElMenu() {
        server.markPresent("MMOItems");
        activo(p, "a_cod", MissionType.DELIVER, "COD", 5);
        activo(p, "a_mmo", MissionType.DELIVER_MMOITEM, "SWORD:CUTLASS", 1);
        ItemStack espada = new ItemStack(Material.IRON_SWORD);
        ItemMeta m = espada.getItemMeta();
        // These keys carry the MMOItems type and id that form the "SWORD:CUTLASS" objective.
        m.getPersistentDataContainer().set(new NamespacedKey("mythiclib", "mmoitems_item_type"), PersistentDataType.STRING, "SWORD");
        m.getPersistentDataContainer().set(new NamespacedKey("mythiclib", "mmoitems_item_id"), PersistentDataType.STRING, "CUTLASS");
        espada.setItemMeta(m);
        PlayerInventory inv = p.getInventory();
        // The plain iron sword in slot 0 has no MMOItems tags, so it must stay.
        inv.setItem(0, new ItemStack(Material.IRON_SWORD));
        inv.setItem(1, new ItemStack(Material.COD, 3));
        inv.setItem(2, new ItemStack(Material.COD, 4));
        inv.setItem(3, espada);
        // Slot 1 is the MMO contract and slot 0 the cod one. The cod stacks of 3 and 4 give 3 and
        // then 2, leaving 2 in slot 2.
        abrirYClic(1); // a_mmo
        abrirYClic(0); // a_cod
        assertEquals(Set.of(), d(p).getActiveContracts().keySet());
        assertEquals(new ItemStack(Material.IRON_SWORD), inv.getItem(0));
        assertNull(inv.getItem(1));
        assertEquals(new ItemStack(Material.COD, 2), inv.getItem(2));
        assertNull(inv.getItem(3));
        assertEquals(2, d(p).getTotalContractsCompleted());
    }

    @Test
    void completarDaRecompensasSubeNivelYAplicaElBooster() {
        Contract c = new Contract("premio", "<green>Premio", List.of(), ContractType.DAILY, MissionType.MINING, "STONE", 1,
                List.of("eco give %player% 150"), List.of(), 130, 10, 1, "common",
                List.of(new LootReward(Material.DIAMOND, 2, 100, null, null)));
        plugin.getContractManager().registerContract(c);
        d(p).setContractProgress("premio", 0);
        // Booster of 2.0: 130 exp becomes 260, which buys level 2 for 100 and leaves 160. 10
        // points become 20.
        plugin.getBoosterManager().setBooster(2.0, 60);
        // A full inventory forces the two guaranteed diamonds to drop into the world.
        for (int i = 0; i < p.getInventory().getSize(); i++) p.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        romper(server.world(), 1, Material.STONE);

        PlayerData dd = d(p);
        assertFalse(dd.getActiveContracts().containsKey("premio"));
        assertEquals(List.of(2, 160, 20, 1), List.of(dd.getLevel(), dd.getExperience(), dd.getContractPoints(), dd.getTotalContractsCompleted()));
        assertTrue(server.dispatched().contains("eco give Alex 150"));
        assertTrue(server.world().getEntities().stream().anyMatch(e -> e instanceof Item && ((Item) e).getItemStack() != null
                && ((Item) e).getItemStack().getType() == Material.DIAMOND && ((Item) e).getItemStack().getAmount() == 2));
        ContractCompletedEvent ev = (ContractCompletedEvent) eventos.get(0);
        // The event reports 260 exp, the amount before any is spent on levels, and false because
        // the reward was not split.
        assertEquals(List.of(260, 20, false), List.of(ev.getExperienceGiven(), ev.getPointsGiven(), ev.isShared()));
        assertEquals(1, plugin.getAnalyticsManager().get("premio"));
        assertEquals(1, plugin.getProfileManager().byType(p.getUniqueId()).get(MissionType.MINING));
        assertTrue(server.messages(p).stream().anyMatch(s -> s.contains("Contrato completado")));
    }

    @Test
    void partyCompartidaYRecompensaRepartida() {
        Player bea = server.join("Bea"), carl = server.join("Carl");
        // Alex and Bea are a party. Carl has the shared contract active but is not in the party.
        plugin.getPartyManager().invite(p, bea);
        plugin.getPartyManager().accept(bea);
        activo(p, "compartido", MissionType.HUNTING, "ZOMBIE", 5).setPartyShared(true);
        for (Player q : List.of(bea, carl)) d(q).setContractProgress("compartido", 0);
        nuevo("reparto", ContractType.DAILY, MissionType.MINING, "STONE", 1, 60, 10, 1).setPartySplitReward(true);
        d(p).setContractProgress("reparto", 0);
        Contract ambos = nuevo("ambos", ContractType.DAILY, MissionType.MINING, "DIRT", 1, 60, 10, 1);
        ambos.setPartyShared(true);
        ambos.setPartySplitReward(true);
        for (Player q : List.of(p, bea)) d(q).setContractProgress("ambos", 0);

        matar(mob(EntityType.ZOMBIE));
        // One zombie kill advances the shared contract for both party members but not for Carl.
        assertEquals(List.of(1, 1, 0), List.of(prog(p, "compartido"), prog(bea, "compartido"), prog(carl, "compartido")));
        romper(server.world(), 1, Material.STONE);
        // The split reward of 60 exp and 10 points over two online members gives 30 and 5 each,
        // and fires one completed event per member.
        for (Player q : List.of(p, bea)) assertEquals(List.of(30, 5), List.of(d(q).getExperience(), d(q).getContractPoints()));
        assertEquals(0, d(carl).getContractPoints());
        assertEquals(2, eventos.size());
        assertTrue(((ContractCompletedEvent) eventos.get(1)).isShared());
        // Compartido y repartido: cada uno completa el suyo y recibe su parte una sola vez.
        romper(server.world(), 2, Material.DIRT);
        // Each member completes "ambos" separately and gets 30 and 5 once more, reaching 60 and
        // 10, with two more events.
        for (Player q : List.of(p, bea)) assertEquals(List.of(60, 10), List.of(d(q).getExperience(), d(q).getContractPoints()));
        assertEquals(4, eventos.size());
    }

    @Test
    void losSubObjetivosRetienenLaFinalizacion() {
        activo(p, "pesca", MissionType.FISHING, "ANY", 2).setSubObjectives(List.of(SubObjective.deserialize("FISHING;COD;3")));
        World w = server.world();
        // Salmon fills the ANY main objective to 2, but the COD sub-objective still needs 3, so
        // the contract stays active.
        call(new PlayerFishEvent(p, w.dropItem(at(w, 0, 0), new ItemStack(Material.SALMON, 2)), null, PlayerFishEvent.State.CAUGHT_FISH));
        assertEquals(2, prog(p, "pesca"));
        // Main progress stays capped at 2 while the sub-objective reaches 3, so the contract
        // completes and prog reads -1.
        call(new PlayerFishEvent(p, w.dropItem(at(w, 0, 0), new ItemStack(Material.COD, 3)), null, PlayerFishEvent.State.CAUGHT_FISH));
        assertEquals(-1, prog(p, "pesca"));
        assertEquals(1, d(p).getTotalContractsCompleted());
    }

    @Test
    void mundoFueraDeLaListaYCooldownAntiFarmNoCuentan() {
        activo(p, "nether", MissionType.MINING, "STONE", 10).setWorlds(List.of("world_nether"));
        activo(p, "lento", MissionType.MINING, "STONE", 10).setAntiFarmMs(60_000);
        romper(server.world(), 1, Material.STONE);
        romper(server.world(), 2, Material.STONE);
        // "nether" does not count in the overworld. "lento" counts the first break, then its
        // 60-second delay skips the second.
        assertEquals(List.of(0, 1), List.of(prog(p, "nether"), prog(p, "lento")));
        World nether = Bukkit.getWorld("world_nether");
        p.teleport(at(nether, 0, 0));
        romper(nether, 1, Material.STONE);
        assertEquals(1, prog(p, "nether"));
    }

    @Test
    void bloqueColocadoYMobDeSpawnerNoCuentan() {
        activo(p, "minar", MissionType.MINING, "STONE", 10);
        activo(p, "cazar", MissionType.HUNTING, "ZOMBIE", 10);
        Block b = server.world().getBlockAt(1, 60, 0);
        b.setType(Material.STONE);
        call(new BlockPlaceEvent(b, b.getState(), b, new ItemStack(Material.STONE), p, true, EquipmentSlot.HAND));
        // A block Alex placed and then broke does not count, and neither does a zombie from a
        // spawner. A natural block and a natural zombie count afterwards.
        call(new BlockBreakEvent(b, p));
        LivingEntity z = mob(EntityType.ZOMBIE);
        call(new CreatureSpawnEvent(z, CreatureSpawnEvent.SpawnReason.SPAWNER));
        matar(z);
        assertEquals(List.of(0, 0), List.of(prog(p, "minar"), prog(p, "cazar")));
        romper(server.world(), 1, Material.STONE);
        matar(mob(EntityType.ZOMBIE));
        assertEquals(List.of(1, 1), List.of(prog(p, "minar"), prog(p, "cazar")));
    }

    @Test
    void contratoGlobalAvanzaYSeCompleta() throws Exception {
        // The global contract has goal 2 and its reward command uses %contribution%.
        Files.writeString(new File(plugin.getDataFolder(), "global.yml").toPath(), "contracts:\n  g:\n    mission-type: MINING\n"
                + "    mission-objective: STONE\n    goal: 2\n    rewards: ['eco give %player% %contribution%']\n");
        plugin.getGlobalContractManager().reload();
        romper(server.world(), 1, Material.STONE);
        assertEquals(1, plugin.getGlobalContractManager().getProgress());
        romper(server.world(), 2, Material.STONE);
        // The second break reaches the goal, which pays Alex's contribution of 2 and puts the
        // global contract into its resting state.
        assertTrue(server.dispatched().contains("eco give Alex 2"));
        assertTrue(plugin.getGlobalContractManager().isResting());
    }

    @Test
    void diarioRechazadoElMismoDiaPermitidoAlSiguienteYTrasReset() {
        nuevo("a_diario", ContractType.DAILY, MissionType.MINING, "STONE", 1, 0, 0, 1);
        abrirYClic(0);
        romper(server.world(), 1, Material.STONE);
        abrirYClic(0);
        // The contract was completed earlier the same UTC day, so taking it again is refused.
        assertTrue(server.lastMessage(p).contains("aún no puedes"));
        server.quit(p);
        p = server.join("Alex");
        abrirYClic(0);
        assertEquals(-1, prog(p, "a_diario"));
        // Backdating the completion by a full day always puts it in an earlier UTC day, so the
        // contract can be taken again.
        d(p).getCompletions().put("a_diario", System.currentTimeMillis() - 86_400_000L);
        abrirYClic(0);
        assertEquals(0, prog(p, "a_diario"));
        romper(server.world(), 1, Material.STONE);
        server.quit(p);
        Player admin = server.join("Op");
        admin.setOp(true);
        // The reset is run while Alex is offline. After rejoining, the daily contract can be taken
        // again the same day.
        admin.performCommand("contract reset");
        assertTrue(server.lastMessage(admin).contains("Se han borrado"));
        p = server.join("Alex");
        abrirYClic(0);
        assertEquals(0, prog(p, "a_diario"));
    }
}
