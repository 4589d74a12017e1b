package com.tellelin.contractrpg.api;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.editor.ContractEditorListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Public facade for ContractRPG, intended for companion plugins. It only
 * exposes safe, convenient operations and never leaks internal manager
 * objects.
 */
public final class ContractRPGAPI {

    /**
     * Stays null until init runs. Every accessor checks it and returns a fallback (0, null, empty
     * or false) instead of throwing.
     */
    private static ContractRPG plugin;

    private ContractRPGAPI() { }

    /** Called internally by ContractRPG. */
    public static void init(ContractRPG instance) {
        plugin = instance;
    }

    /** Whether ContractRPG is loaded and running. Always check before use. */
    public static boolean isAvailable() {
        // The static field is not cleared when ContractRPG is disabled, so also confirm the plugin
        // is still registered and enabled.
        if (plugin == null) return false;
        Plugin p = Bukkit.getPluginManager().getPlugin("ContractRPG");
        return p != null && p.isEnabled();
    }

    /** The ContractRPG version, or "0" if unavailable. */
    public static String getVersion() {
        return plugin == null ? "0" : plugin.getDescription().getVersion();
    }

    // ------------------------------------------------------------------
    // Player data (read + safe mutations)
    // ------------------------------------------------------------------

    private static PlayerData data(UUID uuid) {
        // Reads only the in-memory cache. Offline or not-yet-loaded players give null, which makes
        // the public getters report 0 or false.
        if (plugin == null || uuid == null) return null;
        return plugin.getStorageManager().getPlayerDataFromCache(uuid);
    }

    /** The player's level, or 0 if their data isn't loaded. */
    public static int getLevel(UUID uuid) {
        PlayerData d = data(uuid);
        return d == null ? 0 : d.getLevel();
    }

    /** The player's experience, or 0 if their data isn't loaded. */
    public static int getExperience(UUID uuid) {
        PlayerData d = data(uuid);
        return d == null ? 0 : d.getExperience();
    }

    /** The player's contract points, or 0 if their data isn't loaded. */
    public static int getContractPoints(UUID uuid) {
        PlayerData d = data(uuid);
        return d == null ? 0 : d.getContractPoints();
    }

    /** The player's total completed contracts, or 0 if unavailable. */
    public static int getTotalCompleted(UUID uuid) {
        PlayerData d = data(uuid);
        return d == null ? 0 : d.getTotalContractsCompleted();
    }

    /**
     * Adds points to a player.
     * @return true if the player's data was loaded and the points were added.
     */
    public static boolean addContractPoints(UUID uuid, int amount) {
        PlayerData d = data(uuid);
        if (d == null) return false;
        // The amount is passed through unchanged; no range check happens here.
        d.addContractPoints(amount);
        return true;
    }

    /** A snapshot of the player's active contracts, or empty. */
    public static Map<String, Integer> getActiveContracts(UUID uuid) {
        PlayerData d = data(uuid);
        if (d == null) return Collections.emptyMap();
        // A copy, so callers cannot alter the player's active contracts, and later progress is not
        // reflected in it.
        return new HashMap<>(d.getActiveContracts());
    }

    /** Whether the player currently has the given contract active. */
    public static boolean hasActiveContract(UUID uuid, String contractId) {
        PlayerData d = data(uuid);
        // False both when the contract is not active and when the player's data isn't loaded.
        return d != null && d.getActiveContracts().containsKey(contractId);
    }

    // ------------------------------------------------------------------
    // Contracts (queries)
    // ------------------------------------------------------------------

    /** A contract by id, or null if it doesn't exist. */
    public static Contract getContract(String id) {
        if (plugin == null || id == null) return null;
        return plugin.getContractManager().getContract(id);
    }

    /** All registered contracts (unmodifiable view). Empty if unavailable. */
    public static Collection<Contract> getAllContracts() {
        if (plugin == null) return Collections.emptyList();
        // A read-only view, not a copy. It follows later changes in the manager, and any attempt
        // to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(plugin.getContractManager().getAllContracts());
    }

    /** Whether the contract's mission type is the given type. */
    public static boolean isMissionType(String contractId, MissionType type) {
        Contract c = getContract(contractId);
        return c != null && c.getMissionType() == type;
    }

    /** Whether the contract's type is the given type. */
    public static boolean isContractType(String contractId, ContractType type) {
        Contract c = getContract(contractId);
        return c != null && c.getContractType() == type;
    }

    // ------------------------------------------------------------------
    // Editor (plugin extensions)
    // ------------------------------------------------------------------

    private static final List<EditorOption> OPCIONES = new ArrayList<>();

    /**
     * Adds an option to the contract editor. Re-registering the same
     * {@link EditorOption#key()} replaces the previous one.
     */
    public static void registerEditorOption(EditorOption opcion) {
        // A null option or null key is ignored without any log.
        if (opcion == null || opcion.key() == null) return;
        // Remove before add keeps keys unique. A re-registered option moves to the end of the
        // registration order.
        OPCIONES.removeIf(o -> opcion.key().equals(o.key()));
        OPCIONES.add(opcion);
        if (plugin != null) plugin.getLogger().info("Editor: opción de complemento registrada (" + opcion.key() + ")");
    }

    /** Removes an editor option by its key (no-op if absent). */
    public static void unregisterEditorOption(String key) {
        OPCIONES.removeIf(o -> o.key().equals(key));
    }

    /**
     * Asks a player to type a free-text value in chat. {@code alRecibir}
     * receives the typed text.
     */
    public static boolean askForText(Player jugador, String mensaje, Consumer<String> alRecibir) {
        // The return value comes straight from the editor listener.
        return ContractEditorListener.askForText(jugador, mensaje, alRecibir);
    }

    /** Like {@link #askForText} but only accepts an integer. */
    public static boolean askForNumber(Player jugador, String mensaje, IntConsumer alRecibir) {
        return askForText(jugador, mensaje, texto -> {
            try {
                // Trimmed so " 5 " is accepted. Decimals, words or values beyond the int range
                // only produce the error message. The callback is not called and the player is not
                // prompted again.
                alRecibir.accept(Integer.parseInt(texto.trim()));
            } catch (NumberFormatException e) {
                jugador.sendMessage(ChatColor.RED + "Eso no es un numero: " + texto);
            }
        });
    }

    // ------------------------------------------------------------------
    // Lore (plugin extensions on contract menus)
    // ------------------------------------------------------------------

    private static final List<ContractLoreProvider> LORE = new ArrayList<>();

    /**
     * Adds extra lore lines to contracts shown in menus. Multiple providers
     * coexist; re-registering the same key replaces the previous one.
     */
    public static void registerLoreProvider(ContractLoreProvider proveedor) {
        if (proveedor == null || proveedor.key() == null) return;
        // Same replace-by-key rule as editor options, so a re-registered provider moves to the
        // end.
        LORE.removeIf(o -> proveedor.key().equals(o.key()));
        LORE.add(proveedor);
    }

    /** Removes a lore provider by its key (no-op if absent). */
    public static void unregisterLoreProvider(String key) {
        LORE.removeIf(o -> o.key().equals(key));
    }

    /** The registered lore providers (unmodifiable view, registration order). Internal use. */
    public static List<ContractLoreProvider> getLoreProviders() {
        // Live view of an unsynchronized ArrayList. Registering or unregistering while another
        // caller iterates it throws ConcurrentModificationException.
        return Collections.unmodifiableList(LORE);
    }

    /** The registered editor options (unmodifiable view, registration order). Internal use. */
    public static List<EditorOption> getEditorOptions() {
        return Collections.unmodifiableList(OPCIONES);
    }
}
