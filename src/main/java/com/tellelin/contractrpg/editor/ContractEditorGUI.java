/*
 * Builds and opens the inventory screens of an in-game contract editor: a category menu, a paged
 * contract browser, a fixed 54-slot editor form, loot and sub-objective lists, and paged pickers
 * for mobs, fish catches and other names. Each player's session keeps one ContractDraft under the
 * player's UUID. openEditor stores that draft, and openLoot and openMulti read it back, so those
 * two screens open only after the editor has run for that player. Every screen is created with its
 * own holder type, and the browser and picker holders also carry the page and the full list shown,
 * so a clicked slot can be mapped back to an entry. Labels come from editor.* lang keys and pass
 * through MessageUtils.parse, while the cycle helpers change draft fields in place without
 * redrawing anything.
 */
package com.tellelin.contractrpg.editor;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.api.ContractRPGAPI;
import com.tellelin.contractrpg.api.EditorOption;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;
import com.tellelin.contractrpg.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Constructor visual de contratos. Layout fijo 54 slots con campos fijos.
 */
public class ContractEditorGUI {

    // ===== Layout fijo (54 slots) =====
    public static final int NAME = 10, TYPE = 12, MISSION = 14, OBJECTIVE = 16,
            AMOUNT = 19, LEVEL = 21, RARITY = 23, WORLDS = 25,
            MONEY = 28, EXP = 30, POINTS = 32, LOOT = 34, COMMANDS = 36,
            MULTI = 38, ANTI_FARM = 40, PARTY_SHARED = 42, PARTY_SPLIT = 44,
            CANCEL = 45, DELETE = 47, TEST = 51, SAVE = 53;

    /**
     * Sub-screen slots reuse numbers from the main layout (MULTI_BACK and SAVE are both 53)
     * because they belong to different inventories; on these screens list entries use slots 0–44,
     * leaving the bottom row 45–53 for controls.
     */
    public static final int MULTI_ADD = 49, MULTI_BACK = 53;
    public static final int LOOT_ADD = 49, LOOT_BACK = 45;
    public static final int BROWSER_NEW = 50, BROWSER_PREV = 45, BROWSER_NEXT = 53, BROWSER_BACK = 48;
    /**
     * Category slots belong to the 27-slot category menu, so they only need to be unique within
     * that screen.
     */
    public static final int CAT_DAILY = 10, CAT_WEEKLY = 12, CAT_SPECIAL = 14, CAT_NEW = 16;

    private final ContractRPG plugin;
    /**
     * Holds one draft per player UUID; it is replaced each time openEditor runs and dropped only
     * through removeDraft, and ConcurrentHashMap allows concurrent reads and writes.
     */
    private final Map<UUID, ContractDraft> drafts = new ConcurrentHashMap<>();

    public ContractEditorGUI(ContractRPG plugin) {
        this.plugin = plugin;
    }

    /**
     * Marker holder for the main editor form; like the three below, it returns null from
     * getInventory and keeps no state, so only its class tells the screen apart.
     */
    public static class EditorHolder implements InventoryHolder { @NotNull public Inventory getInventory() { return null; } }
    public static class MultiHolder implements InventoryHolder { @NotNull public Inventory getInventory() { return null; } }
    public static class LootHolder implements InventoryHolder { @NotNull public Inventory getInventory() { return null; } }
    public static class CategoriesHolder implements InventoryHolder { @NotNull public Inventory getInventory() { return null; } }

    /** Navegador de contratos: guarda la categoría/página y el orden de ids mostrado. */
    public static class BrowserHolder implements InventoryHolder {
        /**
         * Category whose contracts are listed.
         */
        public final ContractType type;
        /**
         * Zero-based page after openBrowser has clamped it.
         */
        public final int page;
        /**
         * Ids of every contract in the category, sorted, across all pages and not only the page on
         * screen; the entry in slot s of this page is at index page * 45 + s.
         */
        public final List<String> ids;
        public BrowserHolder(ContractType type, int page, List<String> ids) {
            this.type = type; this.page = page; this.ids = ids;
        }
        @NotNull public Inventory getInventory() { return null; }
    }

    /**
     * Returns null when the player has no draft, for example before the first openEditor or after
     * removeDraft.
     */
    public ContractDraft getDraft(UUID uuid) { return drafts.get(uuid); }
    public void removeDraft(UUID uuid) { drafts.remove(uuid); }

    /** Atajo a los mensajes del editor (editor.* en lang). */
    private String t(String key) {
        // Prefixes the key, so t("title") reads editor.title from the lang manager.
        return plugin.getLangManager().getMessage("editor." + key);
    }

    // ===== Categorías =====
    public void openCategories(Player player) {
        // Uses a 27-slot inventory; the three category buttons show a live count, and the fourth
        // starts a new contract.
        Inventory inv = Bukkit.createInventory(new CategoriesHolder(), 27, MessageUtils.parse(t("categories-title")));
        inv.setItem(CAT_DAILY, button(Material.CLOCK, t("category.daily"),
                count(ContractType.DAILY), t("category.click")));
        inv.setItem(CAT_WEEKLY, button(Material.BOOK, t("category.weekly"),
                count(ContractType.WEEKLY), t("category.click")));
        inv.setItem(CAT_SPECIAL, button(Material.ENCHANTED_BOOK, t("category.special"),
                count(ContractType.SPECIAL), t("category.click")));
        inv.setItem(CAT_NEW, button(Material.NETHER_STAR, t("browser.new"), t("browser.new-lore")));
        // Fill runs last so it only covers slots the buttons above left null.
        fill(inv);
        player.openInventory(inv);
    }

    private String count(ContractType type) {
        // Counts by scanning every loaded contract on each call, so opening the menu makes three
        // full passes, one per category.
        int n = 0;
        for (Contract c : plugin.getContractManager().getAllContracts()) {
            if (c.getContractType() == type) n++;
        }
        // The number replaces %count% in the category.count message; for example, 7 daily
        // contracts turn "%count% contracts" into "7 contracts".
        return t("category.count").replace("%count%", String.valueOf(n));
    }

    // ===== Editor =====
    public void openEditor(Player player, ContractDraft draft) {
        // The draft is stored before drawing so later loot, multi and option screens find the same
        // object; calling again with another draft replaces the previous one.
        drafts.put(player.getUniqueId(), draft);
        Inventory inv = Bukkit.createInventory(new EditorHolder(), 54, MessageUtils.parse(t("title")));

        // The name value has its tags stripped so markup such as <gold> does not appear literally
        // in the value line.
        inv.setItem(NAME, button(Material.PAPER, t("buttons.name"),
                current(strip(draft.displayName)), t("buttons.name-left"), t("buttons.name-right")));
        inv.setItem(TYPE, button(Material.CLOCK, t("buttons.type"),
                current(draft.type.name()), t("buttons.click-change")));
        inv.setItem(MISSION, button(Material.IRON_SWORD, t("buttons.mission"),
                current(draft.missionType.name()), t("buttons.click-change")));
        // A null or empty objective is shown as "-".
        inv.setItem(OBJECTIVE, button(Material.ENDER_EYE, t("buttons.objective"),
                current(draft.objective == null || draft.objective.isEmpty() ? "-" : draft.objective),
                objectiveHint(draft.missionType)));
        inv.setItem(AMOUNT, button(Material.HOPPER, t("buttons.amount"),
                current(String.valueOf(draft.requirement)), t("buttons.click-change")));
        inv.setItem(LEVEL, button(Material.EXPERIENCE_BOTTLE, t("buttons.level"),
                current(String.valueOf(draft.levelReq)), t("buttons.click-change")));
        inv.setItem(RARITY, button(Material.DIAMOND, t("buttons.rarity"),
                current(rarityName(draft.rarity)), t("buttons.click-change")));
        inv.setItem(MONEY, button(Material.GOLD_INGOT, t("buttons.money"),
                current(String.valueOf(draft.money)), t("buttons.click-change")));
        inv.setItem(EXP, button(Material.GLOWSTONE_DUST, t("buttons.exp"),
                current(String.valueOf(draft.exp)), t("buttons.click-change")));
        inv.setItem(POINTS, button(Material.SUNFLOWER, t("buttons.points"),
                current(String.valueOf(draft.points)), t("buttons.click-change")));
        inv.setItem(LOOT, button(Material.ENDER_CHEST, t("buttons.loot"),
                t("buttons.loot-count").replace("%value%", String.valueOf(draft.loot.size())),
                t("buttons.loot-manage")));
        inv.setItem(COMMANDS, button(Material.COMMAND_BLOCK, t("buttons.commands"),
                t("buttons.commands-count").replace("%value%", String.valueOf(draft.commands.size())),
                t("buttons.commands-add"), t("buttons.commands-clear")));
        // An empty list is shown as ANY.
        inv.setItem(WORLDS, button(Material.GRASS_BLOCK, t("buttons.worlds"),
                current(draft.worlds.isEmpty() ? "ANY" : String.join(", ", draft.worlds)), t("buttons.click-change")));
        // The anti-farm delay is shown raw with an ms suffix, so 1500 becomes "1500ms".
        inv.setItem(ANTI_FARM, button(Material.COBWEB, t("buttons.anti-farm"),
                current(draft.antiFarmMs + "ms"), t("buttons.click-change")));
        inv.setItem(PARTY_SHARED, button(Material.PLAYER_HEAD, t("buttons.party-shared"),
                current(draft.partyShared ? "ON" : "OFF"), t("buttons.click-change")));
        inv.setItem(PARTY_SPLIT, button(Material.GOLD_NUGGET, t("buttons.party-split"),
                current(draft.partySplitReward ? "ON" : "OFF"), t("buttons.click-change")));
        inv.setItem(MULTI, button(Material.WRITABLE_BOOK, t("buttons.multi"),
                t("buttons.multi-count").replace("%value%", String.valueOf(draft.subObjectives.size())),
                t("buttons.multi-manage")));
        inv.setItem(CANCEL, button(Material.BARRIER, t("buttons.cancel"), t("buttons.cancel-lore")));
        // Delete is drawn only for drafts that are not new; for a new draft slot 47 stays empty,
        // so an add-on option or the filler can take it.
        if (!draft.isNew) {
            inv.setItem(DELETE, button(Material.TNT, t("buttons.delete"),
                    t("buttons.delete-lore1"), t("buttons.delete-lore2")));
        }
        inv.setItem(TEST, button(Material.LEVER, t("buttons.test"), t("buttons.test-lore")));
        inv.setItem(SAVE, button(Material.EMERALD_BLOCK, t("buttons.save"), t("buttons.save-lore")));

        // --- Opciones de complementos registradas en la API ---
        pintarOpcionesDeComplementos(player, inv, draft);

        // Add-on options are painted before fill because the free-slot search treats only empty or
        // AIR slots as free; filling first would leave no free slot, and every option whose
        // suggested slot is taken would be skipped.
        fill(inv);
        player.openInventory(inv);
    }

    /**
     * Mapa slot → opción por jugador, según el último editor pintado.
     */
    private static final Map<UUID, Map<Integer, EditorOption>> OPCIONES_POR_SLOT = new HashMap<>();

    /** Opción registrada en un slot para un jugador, o null si no hay. */
    public static EditorOption opcionEnSlot(UUID jugador, int slot) {
        // Reads the slot map saved by the last editor drawn for this player; returns null when no
        // map exists for the player, including when the API had no options registered.
        Map<Integer, EditorOption> m = OPCIONES_POR_SLOT.get(jugador);
        return m == null ? null : m.get(slot);
    }

    /**
     * Dibuja en el GUI del editor los botones de complementos registrados en la API.
     *
     * Si el slot sugerido por la opción está ocupado (por un botón propio del
     * layout o por otra opción), la pone en el PRIMER hueco libre; si no queda
     * ninguno, se omite con un warning. Los botones cuyo icono falla se OMITEN,
     * no se rompe el GUI.
     */
    private void pintarOpcionesDeComplementos(Player player, Inventory inv, ContractDraft draft) {
        List<EditorOption> opciones = ContractRPGAPI.getEditorOptions();
        // With no registered options, the player's previous map is removed so slots from an
        // earlier render no longer resolve to an option.
        if (opciones.isEmpty()) {
            OPCIONES_POR_SLOT.remove(player.getUniqueId());
            return;
        }
        // Slots claimed in this pass; the same map is stored afterwards and is what opcionEnSlot
        // reads.
        Map<Integer, EditorOption> colocadas = new HashMap<>();
        for (EditorOption o : opciones) {
            // Example: an option suggesting slot 10 finds the NAME button there, so the scan from
            // slot 0 returns the first empty slot, which here is 0.
            int slot = hueco(inv, o.suggestedSlot(), colocadas);
            // -1 means every slot already holds a layout button or an earlier option.
            if (slot < 0) {
                plugin.getLogger().warning("Editor: no queda hueco para la opción '" + o.key() + "'.");
                continue;
            }
            try {
                ItemStack icon = o.icon(draft);
                // A null icon skips the option without a log line, and its slot stays free for
                // later options.
                if (icon == null) continue;
                inv.setItem(slot, icon);
                colocadas.put(slot, o);
            } catch (Throwable t) {
                plugin.getLogger().warning("Editor: la opción '" + o.key() + "' falló al pintarse: " + t);
            }
        }
        // The map replaces the previous one for this player even when no option ended up placed.
        OPCIONES_POR_SLOT.put(player.getUniqueId(), colocadas);
    }

    /** El slot pedido si está libre; si no, el primer hueco libre; si no hay, -1. */
    private int hueco(Inventory inv, int pedido, Map<Integer, ?> yaColocadas) {
        // The suggested slot is tried first, and the fallback scan runs in ascending slot order.
        if (libre(inv, pedido, yaColocadas)) return pedido;
        for (int i = 0; i < inv.getSize(); i++) {
            if (libre(inv, i, yaColocadas)) return i;
        }
        return -1;
    }

    private boolean libre(Inventory inv, int slot, Map<Integer, ?> yaColocadas) {
        // Out-of-range suggestions, negative or at least the inventory size, are never free, so
        // they fall through to the scan.
        if (slot < 0 || slot >= inv.getSize()) return false;
        if (yaColocadas.containsKey(slot)) return false;
        ItemStack it = inv.getItem(slot);
        // A slot counts as free when it is empty or AIR and has not been claimed in yaColocadas.
        return it == null || it.getType() == Material.AIR;
    }

    // ===== Loot =====
    public void openLoot(Player player) {
        ContractDraft draft = drafts.get(player.getUniqueId());
        // Without a stored draft nothing opens.
        if (draft == null) return;
        Inventory inv = Bukkit.createInventory(new LootHolder(), 54, MessageUtils.parse(t("loot-title")));
        // Only the first 45 rewards are displayed, so entries never reach the control row; any
        // extra rewards stay in the draft but are not shown.
        for (int i = 0; i < draft.loot.size() && i < 45; i++) {
            LootReward lr = draft.loot.get(i);
            // The stack size is at least 1 so an amount of 0 or less still gives a visible item,
            // while the lore below shows the real amount.
            ItemStack display = new ItemStack(lr.getMaterial(), Math.max(1, lr.getAmount()));
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(MessageUtils.parse(t("loot.amount")
                        .replace("%amount%", String.valueOf(lr.getAmount()))));
                lore.add(MessageUtils.parse(t("loot.chance")
                        .replace("%chance%", String.valueOf((int) lr.getChance()))));
                // A blank lore line separates the values from the click hints.
                lore.add(MessageUtils.parse(" "));
                lore.add(MessageUtils.parse(t("loot.remove")));
                lore.add(MessageUtils.parse(t("loot.setchance")));
                meta.setLore(lore);
                display.setItemMeta(meta);
            }
            inv.setItem(i, display);
        }
        inv.setItem(LOOT_ADD, button(Material.HOPPER, t("loot.add"), t("loot.add-lore")));
        inv.setItem(LOOT_BACK, button(Material.ARROW, t("loot.back"), t("loot.back-lore")));
        // No filler is applied here, so unused slots stay empty.
        player.openInventory(inv);
    }

    // ===== Multi-objetivos =====
    public void openMulti(Player player) {
        ContractDraft draft = drafts.get(player.getUniqueId());
        // Like the loot screen, this returns silently when the player has no draft.
        if (draft == null) return;
        Inventory inv = Bukkit.createInventory(new MultiHolder(), 54, MessageUtils.parse(t("multi-title")));
        // Same 45-entry cap as the loot screen.
        for (int i = 0; i < draft.subObjectives.size() && i < 45; i++) {
            SubObjective so = draft.subObjectives.get(i);
            ItemStack it = new ItemStack(Material.BOOK);
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                // The entry name counts from 1 while slots and list indexes count from 0, so slot
                // 0 shows entry 1.
                meta.setDisplayName(MessageUtils.parse(t("multi.entry-name")
                        .replace("%index%", String.valueOf(i + 1))
                        .replace("%type%", so.getType().name())));
                List<String> lore = new ArrayList<>();
                lore.add(MessageUtils.parse(t("multi.entry-objective")
                        .replace("%objective%", so.getObjective())));
                lore.add(MessageUtils.parse(t("multi.entry-amount")
                        .replace("%amount%", String.valueOf(so.getRequirement()))));
                lore.add(MessageUtils.parse(" "));
                lore.add(MessageUtils.parse(t("multi.entry-remove")));
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            inv.setItem(i, it);
        }
        inv.setItem(MULTI_ADD, button(Material.EMERALD, t("multi.add"), t("multi.add-lore1"), t("multi.add-lore2")));
        inv.setItem(MULTI_BACK, button(Material.ARROW, t("multi.back"), t("multi.back-lore")));
        player.openInventory(inv);
    }

    // ===== Navegador + alta rápida =====

    /** Abre el navegador de una categoría (paginado, 45 por página). */
    public void openBrowser(Player player, ContractType type, int page) {
        List<Contract> list = new ArrayList<>();
        for (Contract c : plugin.getContractManager().getAllContracts()) {
            if (c.getContractType() == type) list.add(c);
        }
        // Sorting by id gives the same order on every render, so a page and slot point to the same
        // contract each time.
        list.sort((a, b) -> a.getId().compareTo(b.getId()));
        List<String> ids = new ArrayList<>();
        for (Contract c : list) ids.add(c.getId());

        int perPage = 45;
        // 0 contracts give max(1, 0) = 1 page; 46 contracts give ceil(46 / 45.0) = 2 pages.
        int maxPages = Math.max(1, (int) Math.ceil(list.size() / (double) perPage));
        // The upper clamp runs before the lower one: with 2 pages, page 5 becomes 1 and -1 becomes
        // 0, and with one page any value ends at 0.
        if (page >= maxPages) page = maxPages - 1;
        if (page < 0) page = 0;

        // The category label comes from the lang key category.<type> in lower case, with tags
        // stripped before it goes into the title.
        String title = t("browser-title")
                .replace("%category%", strip(t("category." + type.name().toLowerCase())))
                .replace("%page%", String.valueOf(page + 1))
                .replace("%pages%", String.valueOf(maxPages));
        Inventory inv = Bukkit.createInventory(new BrowserHolder(type, page, ids), 54, MessageUtils.parse(title));

        // Example: page 1 starts at index 45, so with 46 contracts only slot 0 is filled.
        int start = page * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= list.size()) break;
            Contract c = list.get(idx);
            ItemStack it = new ItemStack(Material.PAPER);
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(MessageUtils.parse(c.getDisplayName()));
                List<String> lore = new ArrayList<>();
                lore.add(MessageUtils.parse(t("browser.entry-id").replace("%id%", c.getId())));
                lore.add(MessageUtils.parse(t("browser.entry-mission")
                        .replace("%mission%", c.getMissionType().name())
                        .replace("%objective%", c.getMissionObjective())));
                lore.add(MessageUtils.parse(t("browser.entry-rarity")
                        .replace("%rarity%", rarityName(c.getRarity()))));
                lore.add(MessageUtils.parse(" "));
                lore.add(MessageUtils.parse(t("browser.entry-click")));
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            inv.setItem(i, it);
        }
        inv.setItem(BROWSER_BACK, button(Material.ARROW, t("browser.back-cats")));
        inv.setItem(BROWSER_NEW, button(Material.NETHER_STAR, t("browser.new"), t("browser.new-lore")));
        // Prev and next appear only when another page exists on that side.
        if (page > 0) inv.setItem(BROWSER_PREV, button(Material.ARROW, t("browser.prev")));
        if (page < maxPages - 1) inv.setItem(BROWSER_NEXT, button(Material.ARROW, t("browser.next")));
        player.openInventory(inv);
    }

    /** Rota al siguiente tipo de contrato para la categoría del borrador. */
    public void cycleType(ContractDraft d) {
        ContractType[] v = ContractType.values();
        // The modulo wraps the last enum constant back to the first.
        d.type = v[(d.type.ordinal() + 1) % v.length];
    }

    /**
     * Rota al siguiente tipo de misión y deja el objetivo en su DEFAULT útil.
     */
    public void cycleMission(ContractDraft d) {
        MissionType[] v = MissionType.values();
        d.missionType = v[(d.missionType.ordinal() + 1) % v.length];
        // Changing the mission always overwrites the objective, so a custom objective set earlier
        // is replaced by the new type's default.
        d.objective = defaultObjective(d.missionType);
    }

    /** Hint bajo el campo Objetivo con la convención según el tipo de misión. */
    private String objectiveHint(MissionType mt) {
        switch (mt) {
            case ENCHANTING: case TRADING: case XP_GAIN: case EXPLORE: case DAMAGE_DEALT:
            case DAMAGE_TAKEN: case RIDE: case PLAYTIME: case KILL_PLAYER:
                return t("buttons.objective-any");
            case HUNTING: case BREEDING: case TAMING:
                return t("buttons.objective-hunting");
            case FISHING:
                return t("buttons.objective-fishing");
            case HUNT_MYTHICMOB:
                return t("buttons.objective-mythic");
            case DELIVER_MMOITEM:
                return t("buttons.objective-mmoitem");
            case VISIT_BIOME: return t("buttons.objective-biome");
            case STRUCTURE: return t("buttons.objective-structure");
            // Any mission type not listed above, such as MINING or CRAFTING, gets the item hint.
            default:
                return t("buttons.objective-item");
        }
    }

    /** Objetivo por defecto sensato para cada tipo (usado al rotar). */
    public String defaultObjective(MissionType type) {
        switch (type) {
            case HUNTING: return "ZOMBIE";
            case BREEDING: return "COW";
            case TAMING: return "WOLF";
            case FISHING: return "COD";
            case KILL_PLAYER: case DAMAGE_DEALT: case DAMAGE_TAKEN:
            case RIDE: case PLAYTIME: case ENCHANTING: case TRADING: case XP_GAIN:
            case EXPLORE:
                return "ANY";
            case VISIT_BIOME: return "PLAINS";
            case STRUCTURE: return "VILLAGE";
            case MINING: return "STONE";
            case CRAFTING: return "TORCH";
            case DELIVER: return "COBBLESTONE";
            case SMELTING: return "IRON_INGOT";
            case BLOCK_PLACE: return "STONE";
            // Types not listed, such as HUNT_MYTHICMOB and DELIVER_MMOITEM, get an empty
            // objective, which the editor then shows as "-".
            default: return "";
        }
    }

    // ===== Selectores =====

    /**
     * Abre un selector VISUAL (grid con ítems) de una familia de opciones, con
     * paginación.
     */
    public void openMobPicker(Player player, int page) {
        List<String> mobs = livingEntityNames();
        renderPicker(player, "mob", t("picker.mob-title"), mobs, page);
    }

    /**
     * The caller supplies the names, and renderPicker gives them NAME_TAG icons.
     */
    public void openMythicPicker(Player player, List<String> names, int page) {
        renderPicker(player, "mythic", t("picker.mythic-title"), names, page);
    }

    // Ítems típicos que se pescan.
    private static final List<String> FISH_CATCHES = Arrays.asList(
            "COD", "SALMON", "TROPICAL_FISH", "PUFFERFISH",
            "NAUTILUS_SHELL", "ENCHANTED_BOOK", "NAME_TAG", "BOW", "FISHING_ROD",
            "SADDLE", "LILY_PAD", "BOWL", "LEATHER", "LEATHER_BOOTS", "ROTTEN_FLESH",
            "STICK", "STRING", "INK_SAC", "TRIPWIRE_HOOK", "BONE");

    public void openFishPicker(Player player, int page) {
        // The fixed list is copied into a new ArrayList, so the holder receives its own list.
        renderPicker(player, "fish", t("picker.fish-title"), new ArrayList<>(FISH_CATCHES), page);
    }

    /** Renderiza un selector paginado (45 opciones/página) con flechas ◀/▶ y volver. */
    private void renderPicker(Player player, String kind, String title, List<String> options, int page) {
        // Paging follows openBrowser: 45 options per page, at least one page, and out-of-range
        // pages clamped.
        int perPage = 45;
        int maxPages = Math.max(1, (int) Math.ceil(options.size() / (double) perPage));
        if (page >= maxPages) page = maxPages - 1;
        if (page < 0) page = 0;
        // The holder keeps the full option list and the clamped page.
        Inventory inv = Bukkit.createInventory(new PickerHolder(kind, page, options), 54,
                MessageUtils.parse(title + " <gray>(" + (page + 1) + "/" + maxPages + ")"));
        int start = page * perPage;
        for (int i = 0; i < perPage; i++) {
            int idx = start + i;
            if (idx >= options.size()) break;
            String opt = options.get(idx);
            Material icon;
            // Mobs get their spawn egg; fish names use their own material, falling back to COD
            // when the name is not a material; every other kind gets a name tag.
            if (kind.equals("mob")) icon = spawnEgg(opt);
            else if (kind.equals("fish")) { Material m = Material.matchMaterial(opt); icon = m != null ? m : Material.COD; }
            else icon = Material.NAME_TAG;
            inv.setItem(i, button(icon, "<white>" + opt, t("picker.click")));
        }
        // Back sits at 49, between the arrows at 45 and 53.
        inv.setItem(PICKER_BACK, button(Material.ARROW, t("picker.back")));
        if (page > 0) inv.setItem(PICKER_PREV, button(Material.ARROW, t("browser.prev")));
        if (page < maxPages - 1) inv.setItem(PICKER_NEXT, button(Material.ARROW, t("browser.next")));
        player.openInventory(inv);
    }

    // Huevo de la entidad; Material.EGG si no existe huevo para ella.
    private Material spawnEgg(String entityName) {
        // Example: "ZOMBIE" looks up ZOMBIE_SPAWN_EGG, and a name with no such material gets EGG.
        Material m = Material.matchMaterial(entityName + "_SPAWN_EGG");
        return m != null ? m : Material.EGG;
    }

    /** Botones del selector. */
    public static final int PICKER_PREV = 45, PICKER_BACK = 49, PICKER_NEXT = 53;

    /** Holder del selector paginado: guarda tipo, página y lista para que los
     *  clics resuelvan la opción elegida. */
    public static class PickerHolder implements InventoryHolder {
        /**
         * Picker family as passed by the open methods: "mob", "fish" or "mythic".
         */
        public final String kind;
        public final int page;
        /**
         * Complete option list across all pages.
         */
        public final List<String> options;
        public PickerHolder(String kind, int page, List<String> options) {
            this.kind = kind; this.page = page; this.options = options;
        }
        @NotNull public Inventory getInventory() { return null; }
    }

    /** EntityTypes vivos y generables, ordenados (nombres de enum de vanilla). */
    private List<String> livingEntityNames() {
        List<String> out = new ArrayList<>();
        for (EntityType et : EntityType.values()) {
            // Each type is checked inside its own try, so a type that throws on isAlive or
            // isSpawnable is skipped instead of aborting the whole list.
            try {
                // Players and armor stands are excluded explicitly, apart from the alive and
                // spawnable checks.
                if (et.isAlive() && et.isSpawnable() && et != EntityType.PLAYER
                        && et != EntityType.ARMOR_STAND) out.add(et.name());
            } catch (Throwable ignored) {}
        }
        // Sorted alphabetically by enum name, so picker pages keep the same order.
        out.sort(String::compareTo);
        return out;
    }

    /** Rota la rareza (recorre las claves de config.yml → rarities.*). */
    public void cycleRarity(ContractDraft d) {
        List<String> keys = rarityKeys();
        if (keys.isEmpty()) return;
        // A rarity not among the keys gives index -1, so (-1 + 1) % n = 0 selects the first key;
        // from the last key the modulo wraps to the first.
        int i = keys.indexOf(d.rarity);
        d.rarity = keys.get((i + 1) % keys.size());
    }

    private List<String> rarityKeys() {
        List<String> keys = new ArrayList<>();
        // Only the top-level keys under rarities are used, in the order the configuration returns
        // them.
        if (plugin.getConfig().getConfigurationSection("rarities") != null) {
            keys.addAll(plugin.getConfig().getConfigurationSection("rarities").getKeys(false));
        }
        // With no rarities section, or an empty one, the single key common is used.
        if (keys.isEmpty()) keys.add("common");
        return keys;
    }

    private String rarityName(String rarity) {
        // Falls back to the raw key when the rarity has no display-name, so "epic" is shown as
        // "epic".
        return plugin.getConfig().getString("rarities." + rarity + ".display-name", rarity);
    }

    private String current(String value) {
        // Wraps a value in the buttons.current-value line by replacing %value%.
        return t("buttons.current-value").replace("%value%", value);
    }

    private ItemStack button(Material mat, String name, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        // getItemMeta can return null, for instance for AIR; then the bare item is returned
        // unnamed.
        if (meta != null) {
            meta.setDisplayName(MessageUtils.parse(name));
            // Lore is set only when at least one line is given, and each line, like the name,
            // passes through MessageUtils.parse.
            if (lore != null && lore.length > 0) {
                List<String> out = new ArrayList<>();
                for (String l : lore) out.add(MessageUtils.parse(l));
                meta.setLore(out);
            }
            it.setItemMeta(meta);
        }
        return it;
    }

    private void fill(Inventory inv) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        // A single space as the name gives the filler panes a blank label.
        if (meta != null) { meta.setDisplayName(" "); pane.setItemMeta(meta); }
        for (int i = 0; i < inv.getSize(); i++) {
            // Only null slots are filled, so every button and add-on icon stays; the same pane
            // stack is set into each empty slot.
            if (inv.getItem(i) == null) inv.setItem(i, pane);
        }
    }

    private String strip(String s) {
        // Removes every <...> tag, so "<gold>Hunt</gold>" becomes "Hunt"; null becomes an empty
        // string.
        return s == null ? "" : s.replaceAll("<[^>]*>", "");
    }
}
