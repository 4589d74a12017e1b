/*
 * Integration tests run through the ServerTest harness, which supplies server and plugin. They
 * cover startup and shutdown of the public API, player data surviving a plugin reload and a quit
 * and rejoin, a saved contract reading back with every field, leaderboard order, anti-farm
 * tracking of placed blocks and spawner mobs, and tab completion filtered by permission.
 */
package com.tellelin.contractrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellelin.contractrpg.api.ContractRPGAPI;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;
import com.tellelin.contractrpg.managers.ContractManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CoreTest extends ServerTest {

    @Test
    void arrancaConTodosLosGestores() {
        // The API reports available while the plugin is enabled and unavailable once it is
        // disabled. The default contracts include at least one of each ContractType.
        assertTrue(ContractRPGAPI.isAvailable());
        assertEquals("1.0.0", ContractRPGAPI.getVersion());
        assertNotNull(plugin.getEconomyHook());
        assertNotNull(plugin.getGlobalContractManager().getActive());
        assertTrue(ContractRPGAPI.getAllContracts().size() >= 3);
        for (ContractType t : ContractType.values())
            assertTrue(ContractRPGAPI.getAllContracts().stream().anyMatch(c -> c.getContractType() == t));
        server.disable(plugin);
        assertFalse(ContractRPGAPI.isAvailable());
    }

    @Test
    void losDatosDelJugadorSobrevivenAlReinicio() {
        Player p = server.join("Alex");
        UUID id = p.getUniqueId();
        // A new player starts at level 1.
        assertEquals(1, ContractRPGAPI.getLevel(id));
        assertTrue(ContractRPGAPI.addContractPoints(id, 25));
        plugin.getStorageManager().getPlayerDataFromCache(id).setContractProgress("daily_miner", 7);
        assertEquals(25, ContractRPGAPI.getContractPoints(id));

        server.disable(plugin);
        // The plugin field is reassigned so the rest of the test talks to the reloaded instance,
        // which must read back the points and active progress.
        plugin = (ContractRPG) server.load(getClass().getClassLoader());
        assertEquals(25, ContractRPGAPI.getContractPoints(id));
        assertEquals(Map.of("daily_miner", 7), ContractRPGAPI.getActiveContracts(id));

        // After the player quits, the API reads 0 for them. Rejoining brings back the stored 25.
        server.quit(p);
        assertEquals(0, ContractRPGAPI.getContractPoints(id));
        server.join("Alex");
        assertEquals(25, ContractRPGAPI.getContractPoints(id));
    }

    @Test
    void unContratoGuardadoVuelveConTodosSusCampos() {
        // The arguments are positional, and every non-default field is set so that the comparison
        // below exercises all of them.
        Contract c = new Contract("prueba", "<red>Prueba", List.of("a", "b"), ContractType.WEEKLY,
                MissionType.FISHING, "COD", 12, List.of("eco give %player% 5"), List.of("5 de Dinero"),
                40, 3, 2, "rare", List.of(new LootReward(Material.DIAMOND, 2, 50.0, "<aqua>Joya", List.of("x"))));
        c.setPartyShared(true);
        c.setPartySplitReward(true);
        c.setWorlds(List.of("world_nether"));
        c.setAntiFarmMs(500);
        c.setSubObjectives(List.of(new SubObjective(MissionType.HUNTING, "ZOMBIE", 4)));
        c.setAddonData(Map.of("tier", 3));
        plugin.getContractManager().saveContractToFile(c);

        // A fresh ContractManager reads the contract back from its file instead of from the
        // manager that saved it.
        Contract r = new ContractManager(plugin).getContract("prueba");
        assertEquals(List.of(c.getId(), c.getDisplayName(), c.getDescription(), c.getContractType(),
                        c.getMissionType(), c.getMissionObjective(), c.getMissionRequirement(), c.getRewards(),
                        c.getDisplayRewards(), c.getExperienceReward(), c.getContractPointsReward(),
                        c.getLevelRequirement(), c.getRarity(), c.isPartyShared(), c.isPartySplitReward(),
                        c.getWorlds(), c.getAntiFarmMs(), c.getAddonData()),
                List.of(r.getId(), r.getDisplayName(), r.getDescription(), r.getContractType(),
                        r.getMissionType(), r.getMissionObjective(), r.getMissionRequirement(), r.getRewards(),
                        r.getDisplayRewards(), r.getExperienceReward(), r.getContractPointsReward(),
                        r.getLevelRequirement(), r.getRarity(), r.isPartyShared(), r.isPartySplitReward(),
                        r.getWorlds(), r.getAntiFarmMs(), r.getAddonData()));
        // Sub-objectives are stored as TYPE;OBJECTIVE;REQUIREMENT.
        assertEquals("HUNTING;ZOMBIE;4", r.getSubObjectives().get(0).serialize());
        LootReward l = r.getItemRewards().get(0);
        assertEquals(List.of(Material.DIAMOND, 2, 50.0, "<aqua>Joya", List.of("x")),
                List.of(l.getMaterial(), l.getAmount(), l.getChance(), l.getDisplayName(), l.getLore()));

        plugin.getContractManager().deleteContractFromFile("prueba");
        // After deleting the file, a fresh manager no longer finds the contract.
        assertEquals(null, new ContractManager(plugin).getContract("prueba"));
    }

    @Test
    void elTopVieneDeMejorAPeor() {
        int[] puntos = {5, 30, 12};
        String[] nombres = {"Ana", "Bea", "Cai"};
        for (int i = 0; i < 3; i++) ContractRPGAPI.addContractPoints(server.join(nombres[i]).getUniqueId(), puntos[i]);
        // refresh must run before the reads. Ranks are 1-based: 30, 12 and 5 points put Bea first,
        // Cai second with 12, and Ana third. Rank 4 is past the end and gives null.
        plugin.getLeaderboardManager().refresh();
        assertEquals("Bea", plugin.getLeaderboardManager().getName("points", 1));
        assertEquals(12, plugin.getLeaderboardManager().getValue("points", 2));
        assertEquals("Ana", plugin.getLeaderboardManager().getName("points", 3));
        assertEquals(null, plugin.getLeaderboardManager().getName("points", 4));
    }

    @Test
    void antiFarmRecuerdaBloquesYMarcaMobsDeSpawner() {
        Player p = server.join("Alex");
        Block b = server.world().getBlockAt(37, 64, -5);
        b.setType(Material.STONE);
        Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(b, null, b, new ItemStack(Material.STONE), p, true, EquipmentSlot.HAND));
        // The placed-block mark must survive the chunk unloading. Breaking the block then clears
        // it.
        Bukkit.getPluginManager().callEvent(new ChunkUnloadEvent(b.getChunk()));
        assertTrue(plugin.getAntiFarmManager().loColocoUnJugador(b));
        Bukkit.getPluginManager().callEvent(new BlockBreakEvent(b, p));
        assertFalse(plugin.getAntiFarmManager().loColocoUnJugador(b));

        Entity mob = server.world().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
        // A mob is marked as coming from a spawner only after a CreatureSpawnEvent with reason
        // SPAWNER.
        assertFalse(plugin.getAntiFarmManager().vieneDeSpawner(mob));
        Bukkit.getPluginManager().callEvent(new CreatureSpawnEvent((LivingEntity) mob, CreatureSpawnEvent.SpawnReason.SPAWNER));
        assertTrue(plugin.getAntiFarmManager().vieneDeSpawner(mob));
    }

    @Test
    void elCompletadoSigueLosPermisos() {
        Player p = server.join("Alex");
        PluginCommand cmd = plugin.getCommand("contract");
        // A player without op sees player subcommands but not admin ones.
        List<String> normal = cmd.getTabCompleter().onTabComplete(p, cmd, "contract", new String[]{""});
        assertTrue(normal.contains("shop") && normal.contains("market"));
        assertFalse(normal.contains("create") || normal.contains("reload"));
        p.setOp(true);
        // With op and the prefix "re", exactly these four subcommands come back, in this order.
        List<String> op = cmd.getTabCompleter().onTabComplete(p, cmd, "contract", new String[]{"re"});
        assertEquals(List.of("redeem", "resetplayer", "reload", "reset"), op);
    }
}
