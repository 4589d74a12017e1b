/*
 * Remembers which blocks players placed, and marks mobs from spawners or spawn eggs, so other code
 * can ask loColocoUnJugador or vieneDeSpawner before rewarding them. Placed positions are packed
 * into ints and held per chunk in a cached Zona, loaded lazily from the chunk's persistent data by
 * deChunk. Place, break, explode and burn events add or remove positions and set the dirty flag.
 * Dirty sets are written back to the chunk only when it unloads or when flush() runs, so changes
 * in chunks that are still loaded persist only through flush().
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.persistence.PersistentDataType;

public class AntiFarmManager implements Listener {

    private final ContractRPG plugin;
    /**
     * Key of the int array of packed positions stored in each chunk's persistent data.
     */
    private final NamespacedKey claveBloques;
    /**
     * Key of the byte marker put on spawner and egg mobs; both kinds share this one marker.
     */
    private final NamespacedKey claveMob;

    /**
     * In-memory copy of one chunk's packed positions; sucia is true once the set differs from what
     * was last written to the chunk.
     */
    private static final class Zona {
        final Chunk chunk;
        final Set<Integer> puestos;
        boolean sucia;
        Zona(Chunk chunk, Set<Integer> puestos) { this.chunk = chunk; this.puestos = puestos; }
    }

    /**
     * Keyed by claveDe, holding every chunk touched since it loaded or since the last flush.
     */
    private final Map<String, Zona> cache = new HashMap<>();

    private static String claveDe(Chunk chunk) {
        // Including the world UID keeps chunk 3,-2 in one world apart from chunk 3,-2 in another.
        return chunk.getWorld().getUID() + ":" + chunk.getX() + ":" + chunk.getZ();
    }

    public AntiFarmManager(ContractRPG plugin) {
        this.plugin = plugin;
        this.claveBloques = new NamespacedKey(plugin, "placed-blocks");
        this.claveMob = new NamespacedKey(plugin, "spawner-mob");
    }

    public boolean ignoraBloquesColocados() {
        return plugin.getConfig().getBoolean("anti-farm.ignore-player-placed-blocks", true);
    }

    public boolean ignoraMobsDeSpawner() {
        return plugin.getConfig().getBoolean("anti-farm.ignore-spawner-mobs", true);
    }

    private boolean ignoraMobsDeHuevo() {
        return plugin.getConfig().getBoolean("anti-farm.ignore-spawn-egg-mobs", false);
    }

    private int maximoPorChunk() {
        // Negative values clamp to 0, and onPlace treats 0 as no limit.
        return Math.max(0, plugin.getConfig().getInt("anti-farm.max-tracked-blocks-per-chunk", 8192));
    }

    public boolean loColocoUnJugador(Block bloque) {
        if (!ignoraBloquesColocados()) return false;
        // With the option off this is false even when positions are stored.
        return deChunk(bloque.getChunk()).puestos.contains(empaquetar(bloque));
    }

    public boolean vieneDeSpawner(Entity entidad) {
        // Since spawner and egg mobs carry the same marker, either option being on makes any
        // marked entity count.
        if (!ignoraMobsDeSpawner() && !ignoraMobsDeHuevo()) return false;
        try {
            return entidad.getPersistentDataContainer().has(claveMob, PersistentDataType.BYTE);
        } catch (Throwable ignored) {
            // Any failure reading the container is treated as an unmarked entity.
            return false;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (!ignoraBloquesColocados()) return;
        Block bloque = event.getBlockPlaced();
        if (esExento(bloque)) return;
        Zona zona = deChunk(bloque.getChunk());
        int tope = maximoPorChunk();
        // At the cap, new positions are dropped, but a position already tracked passes on
        // harmlessly; for example, with tope 8192 and 8192 stored, a new block is not recorded.
        if (tope > 0 && zona.puestos.size() >= tope && !zona.puestos.contains(empaquetar(bloque))) {
            return;
        }
        // The zone is marked dirty only when add really inserts, so placing again on a known
        // position writes nothing.
        if (zona.puestos.add(empaquetar(bloque))) zona.sucia = true;
    }

    private boolean esExento(Block bloque) {
        try {
            // Ageable blocks (crops and similar) are never recorded, so loColocoUnJugador is false
            // for them.
            if (bloque.getBlockData() instanceof Ageable) return true;
        } catch (Throwable ignored) { }
        List<String> lista = plugin.getConfig().getStringList("anti-farm.placed-blocks-exempt");
        if (lista.isEmpty()) return false;
        String nombre = bloque.getType().name();
        // Compared case-insensitively against the Material name, so "wheat" matches WHEAT.
        for (String m : lista) if (nombre.equalsIgnoreCase(m)) return true;
        return false;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (!ignoraBloquesColocados()) return;
        olvidar(event.getBlock());
    }

    /**
     * Public so other code can drop a position; it loads the chunk's zone if it is not cached, and
     * marks it dirty only if the position was present.
     */
    public void olvidar(Block bloque) {
        Zona zona = deChunk(bloque.getChunk());
        if (zona.puestos.remove(empaquetar(bloque))) zona.sucia = true;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        if (!ignoraBloquesColocados()) return;
        for (Block b : event.blockList()) olvidar(b);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        if (!ignoraBloquesColocados()) return;
        for (Block b : event.blockList()) olvidar(b);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event) {
        if (!ignoraBloquesColocados()) return;
        olvidar(event.getBlock());
    }

    /**
     * No ignoreCancelled here, so a mob is marked even when the spawn event was cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onSpawn(CreatureSpawnEvent event) {
        CreatureSpawnEvent.SpawnReason razon = event.getSpawnReason();
        boolean marcar =
                (ignoraMobsDeSpawner() && razon == CreatureSpawnEvent.SpawnReason.SPAWNER)
                        || (ignoraMobsDeHuevo()
                        && (razon == CreatureSpawnEvent.SpawnReason.SPAWNER_EGG
                        || razon == CreatureSpawnEvent.SpawnReason.DISPENSE_EGG));
        if (!marcar) return;
        try {
            event.getEntity().getPersistentDataContainer()
                    .set(claveMob, PersistentDataType.BYTE, (byte) 1);
        } catch (Throwable ignored) { }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) { guardarYSoltar(event.getChunk()); }

    private void guardarYSoltar(Chunk chunk) {
        // The zone leaves the cache in every case, and a clean zone needs no write because the
        // chunk already holds the same data.
        Zona zona = cache.remove(claveDe(chunk));
        if (zona == null) return;
        if (zona.sucia) escribir(chunk, zona.puestos);
    }

    public void flush() {
        for (Zona zona : cache.values()) {
            if (zona.sucia) escribir(zona.chunk, zona.puestos);
        }
        // Clearing after writing makes the next access reload each chunk from its persistent data.
        cache.clear();
    }

    private void escribir(Chunk chunk, Set<Integer> puestos) {
        try {
            // An empty set removes the key rather than storing a zero-length array.
            if (puestos.isEmpty()) {
                chunk.getPersistentDataContainer().remove(claveBloques);
                return;
            }
            int[] datos = new int[puestos.size()];
            int i = 0;
            for (Integer v : puestos) datos[i++] = v;
            chunk.getPersistentDataContainer()
                    .set(claveBloques, PersistentDataType.INTEGER_ARRAY, datos);
        } catch (Throwable t) {
            plugin.getLogger().warning("Could not save the placed-block list of a chunk: " + t);
        }
    }

    private Zona deChunk(Chunk chunk) {
        Zona zona = cache.get(claveDe(chunk));
        if (zona != null) return zona;
        Set<Integer> puestos = new HashSet<>();
        try {
            int[] datos = chunk.getPersistentDataContainer()
                    .get(claveBloques, PersistentDataType.INTEGER_ARRAY);
            // With no stored array, or if reading fails, the zone starts empty.
            if (datos != null) for (int v : datos) puestos.add(v);
        } catch (Throwable ignored) { }
        zona = new Zona(chunk, puestos);
        cache.put(claveDe(chunk), zona);
        return zona;
    }

    // Packs the chunk-local position into one int: x in bits 28-31, z in bits 24-27, offset y in bits 0-19.
    private static int empaquetar(Block bloque) {
        int x = bloque.getX() & 0xF;
        int z = bloque.getZ() & 0xF;
        // Adding 2048 keeps negative heights positive in 20 bits; for x=17, z=-1, y=-64 the parts
        // are 1, 15 and 1984, giving 268435456 + 251658240 + 1984 = 520095680, with bits 20-23
        // unused.
        int y = (bloque.getY() + 2048) & 0xFFFFF;
        return (x << 28) | (z << 24) | y;
    }
}
