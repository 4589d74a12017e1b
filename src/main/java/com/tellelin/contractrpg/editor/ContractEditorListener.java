/*
 * Handles player input for the contract editor's inventory screens and its chat prompts. Clicks
 * and drags in any of the six editor holder types are cancelled, and each click is routed by
 * holder type to a handler that edits the player's draft, which is held by ContractEditorGUI.
 * Fields that need typed input close the inventory and record a pending answer. A core answer is
 * stored in chatField as a field key, and an add-on answer is stored in pendientes as a consumer.
 * onChat consumes the next chat line and applies it through Tasks.entitySoon, because
 * AsyncPlayerChatEvent fires off the main server thread, then reopens the right screen. onQuit
 * clears the draft and both pending maps for that player.
 */
package com.tellelin.contractrpg.editor;

import static com.tellelin.contractrpg.editor.ContractEditorGUI.*;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.api.EditorOption;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.util.MessageUtils;
import com.tellelin.contractrpg.util.Tasks;

import io.lumine.mythic.lib.api.item.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Listener centralizado para todos los GUI del editor de misiones.
 *
 * <p>Las pulsaciones se bloquean en los InventoryHolder propios
 * ({@code instanceof}).</p>
 *
 * <p>El <b>flujo de chat</b> permite además que <b>cualquier add-on</b> use el
 * editor: basta con que llame a {@link #askForText} desde el boton de su
 * opcion, y la respuesta del jugador llega al consumidor sin tocar nada del
 * nucleo.</p>
 */
public class ContractEditorListener implements Listener {

    private final ContractRPG plugin;
    private final ContractEditorGUI gui;
    /**
     * Player UUID to the core field key waiting for a chat answer, such as "money" or
     * "lootchance:3", where the loot index travels inside the key. It is concurrent because it is
     * written on click and removed inside the asynchronous chat event.
     */
    private final Map<UUID, String> chatField = new ConcurrentHashMap<>();
    /**
     * Static handle set by the constructor so the static askForText and esperandoChat can reach
     * the live listener's maps. It stays null until a listener is constructed, and the most
     * recently constructed listener replaces any earlier one.
     */
    private static ContractEditorListener INSTANCIA;

    public ContractEditorListener(ContractRPG plugin, ContractEditorGUI gui) {
        this.plugin = plugin;
        this.gui = gui;
        INSTANCIA = this;
    }

    /**
     * Every editor text lives under the "editor." prefix of the language file, so msg("msg.saved")
     * looks up "editor.msg.saved".
     */
    private String msg(String key) { return plugin.getLangManager().getMessage("editor." + key); }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The top inventory's holder identifies which editor screen is open, whichever inventory
        // the click landed in.
        Inventory inventario = event.getView().getTopInventory();
        InventoryHolder holder = inventario.getHolder();
        if (!(holder instanceof ContractEditorGUI.EditorHolder)
                && !(holder instanceof ContractEditorGUI.LootHolder)
                && !(holder instanceof ContractEditorGUI.MultiHolder)
                && !(holder instanceof ContractEditorGUI.CategoriesHolder)
                && !(holder instanceof ContractEditorGUI.BrowserHolder)
                && !(holder instanceof ContractEditorGUI.PickerHolder)) return;
        // Cancelling before the slot check also blocks clicks in the player's own inventory while
        // an editor screen is open, so items cannot be moved in or out.
        event.setCancelled(true);

        // Raw slots at or above the top inventory's size belong to the player's inventory, and a
        // negative one is a click outside the window. They are blocked but trigger no action.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= inventario.getSize()) return; // click fuera del GUI

        // getWhoClicked returns a HumanEntity, and the handlers need a Player to send messages and
        // read the main hand.
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        // The final else can only be a BrowserHolder, because every other accepted holder type is
        // tested first.
        if (holder instanceof ContractEditorGUI.EditorHolder) handleEditor(player, slot, event.getClick());
        else if (holder instanceof ContractEditorGUI.LootHolder) handleLoot(player, slot, event.getClick());
        else if (holder instanceof ContractEditorGUI.MultiHolder) handleMulti(player, slot);
        else if (holder instanceof ContractEditorGUI.CategoriesHolder) handleCategories(player, slot);
        else if (holder instanceof ContractEditorGUI.PickerHolder) handlePicker(player, slot, (ContractEditorGUI.PickerHolder) holder);
        else handleBrowser(player, slot, (ContractEditorGUI.BrowserHolder) holder);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // Any drag that involves an editor screen is cancelled, whichever slots it covers.
        InventoryHolder holder = event.getView().getTopInventory().getHolder();
        if (holder instanceof ContractEditorGUI.EditorHolder
                || holder instanceof ContractEditorGUI.LootHolder
                || holder instanceof ContractEditorGUI.MultiHolder
                || holder instanceof ContractEditorGUI.CategoriesHolder
                || holder instanceof ContractEditorGUI.BrowserHolder
                || holder instanceof ContractEditorGUI.PickerHolder) {
            event.setCancelled(true);
        }
    }

    private void handleCategories(Player player, int slot) {
        // Each category opens its browser at the first page, and CAT_NEW skips the browser to
        // start a blank draft.
        if (slot == CAT_DAILY) gui.openBrowser(player, ContractType.DAILY, 0);
        else if (slot == CAT_WEEKLY) gui.openBrowser(player, ContractType.WEEKLY, 0);
        else if (slot == CAT_SPECIAL) gui.openBrowser(player, ContractType.SPECIAL, 0);
        else if (slot == CAT_NEW) newDraft(player);         // misión custom en blanco
    }

    /**
     * Starts an empty draft and opens the editor on it. The id is the current epoch milliseconds
     * in base 36, for example 1000 ms gives "custom_rs".
     */
    public void newDraft(Player player) {
        // Id único legible: custom_<timestamp en base 36>.
        String id = "custom_" + Long.toString(System.currentTimeMillis(), 36);
        gui.openEditor(player, new ContractDraft(id, true));
    }

    private void handleEditor(Player player, int slot, ClickType click) {
        // No draft means the editing session has ended, for example after CANCEL or DELETE, so the
        // stale screen is closed instead of acted on.
        ContractDraft d = gui.getDraft(player.getUniqueId());
        if (d == null) { player.closeInventory(); return; }

        // Opciones añadidas por add-ons: se comprueban antes que las ranuras
        // fijas del núcleo.
        EditorOption opcion = ContractEditorGUI.opcionEnSlot(player.getUniqueId(), slot);
        // An add-on option found for this slot takes precedence, so a core button in the same slot
        // is never reached.
        if (opcion != null) {
            // Throwable is caught so a failing add-on only logs a warning instead of breaking the
            // click handler.
            try {
                opcion.onClick(player, d, click);
            } catch (Throwable t) {
                plugin.getLogger().warning("Editor: la opción '" + opcion.key()
                        + "' falló al pulsarse: " + t);
            }
            // Si la opción no pidió texto, redibuja.
            if (!esperandoChat(player.getUniqueId())) gui.openEditor(player, d);
            return;
        }

        // The case labels are slot constants statically imported from ContractEditorGUI. A slot
        // with no matching case does nothing.
        switch (slot) {
            // A left click edits the name and a right click edits the description, and both use
            // the same button.
            case NAME: startChat(player, click.isRightClick() ? "desc" : "name",
                    msg(click.isRightClick() ? "msg.prompt-desc" : "msg.prompt-name")); break;
            case TYPE: gui.cycleType(d); gui.openEditor(player, d); break;
            case MISSION: gui.cycleMission(d); gui.openEditor(player, d); break;
            case OBJECTIVE: handleObjectiveButton(player, d); break;
            case AMOUNT: startChat(player, "amount", msg("msg.prompt-amount")); break;
            case LEVEL: startChat(player, "level", msg("msg.prompt-level")); break;
            case RARITY: gui.cycleRarity(d); gui.openEditor(player, d); break;
            case WORLDS: startChat(player, "worlds", msg("msg.prompt-worlds")); break;
            case MONEY: startChat(player, "money", msg("msg.prompt-money")); break;
            case EXP: startChat(player, "exp", msg("msg.prompt-exp")); break;
            case POINTS: startChat(player, "points", msg("msg.prompt-points")); break;
            case LOOT: gui.openLoot(player); break;
            // Right click clears commands and their button texts together. The two lists are kept
            // index-aligned, because onChat always adds to both at once.
            case COMMANDS:
                if (click.isRightClick()) {
                    d.commands.clear();
                    d.commandDisplays.clear();
                    MessageUtils.sendMessage(player, msg("msg.commands-cleared"));
                    gui.openEditor(player, d);
                } else startChat(player, "command", msg("msg.prompt-command"));
                break;
            case MULTI: gui.openMulti(player); break;
            case ANTI_FARM: startChat(player, "antifarm", msg("msg.prompt-anti-farm")); break;
            case PARTY_SHARED: d.partyShared = !d.partyShared; gui.openEditor(player, d); break;
            case PARTY_SPLIT: d.partySplitReward = !d.partySplitReward; gui.openEditor(player, d); break;
            // The draft is discarded without saving.
            case CANCEL:
                player.closeInventory(); gui.removeDraft(player.getUniqueId()); break;
            // A draft that has never been saved has nothing on file, so DELETE does nothing until
            // the first SAVE sets isNew to false.
            case DELETE: // solo en edición
                if (!d.isNew) {
                    plugin.getContractManager().deleteContractFromFile(d.id);
                    MessageUtils.sendMessage(player, msg("msg.deleted").replace("%id%", d.id));
                    player.closeInventory(); gui.removeDraft(player.getUniqueId());
                }
                break;
            case TEST: testMission(player, d); break;
            case SAVE: saveMission(player, d); break;
        }
    }

    /**
     * Loot entries occupy slots 0 to size-1 in list order, so the clicked slot is also the entry
     * index.
     */
    private void handleLoot(Player player, int slot, ClickType click) {
        ContractDraft d = gui.getDraft(player.getUniqueId());
        if (d == null) { player.closeInventory(); return; }
        if (slot == LOOT_BACK) { gui.openEditor(player, d); return; }
        if (slot == LOOT_ADD) {
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand == null || hand.getType().isAir()) {
                MessageUtils.sendMessage(player, msg("msg.need-hand-item"));
                return;
            }
            // Only the material and stack size are taken from the held item, with a 100 chance, no
            // display name and an empty lore, matching the argument order rebuilt in onChat.
            d.loot.add(new LootReward(hand.getType(), hand.getAmount(), 100, null, new ArrayList<>()));
            gui.openLoot(player);
            return;
        }
        // onClick has already rejected negative slots, so only the upper bound is checked here.
        if (slot < d.loot.size()) {
            // Right click asks for a chance and carries the index in the field key. Left click
            // removes the entry, which shifts every later entry down one slot.
            if (click.isRightClick()) startChat(player, "lootchance:" + slot, msg("msg.prompt-lootchance"));
            else { d.loot.remove(slot); gui.openLoot(player); }
        }
    }

    private void handleMulti(Player player, int slot) {
        ContractDraft d = gui.getDraft(player.getUniqueId());
        if (d == null) { player.closeInventory(); return; }
        if (slot == MULTI_BACK) { gui.openEditor(player, d); return; }
        if (slot == MULTI_ADD) { startChat(player, "subadd", msg("msg.prompt-subadd")); return; }
        // Any click on a listed sub-objective removes it.
        if (slot >= 0 && slot < d.subObjectives.size()) {
            d.subObjectives.remove(slot);
            gui.openMulti(player);
        }
    }

    /**
     * Browser pages hold 45 contracts in slots 0 to 44, for example page 2, slot 3 gives list
     * index 93.
     */
    private void handleBrowser(Player player, int slot, ContractEditorGUI.BrowserHolder holder) {
        if (slot == BROWSER_BACK) { gui.openCategories(player); return; }
        if (slot == BROWSER_NEW) { newDraft(player); return; }
        // The neighbouring page number is passed to openBrowser unchanged, which can be -1 from
        // the first page.
        if (slot == BROWSER_PREV) { gui.openBrowser(player, holder.type, holder.page - 1); return; }
        if (slot == BROWSER_NEXT) { gui.openBrowser(player, holder.type, holder.page + 1); return; }
        int idx = holder.page * 45 + slot;
        if (slot < 45 && idx < holder.ids.size()) {
            // The contract may have been removed since the page was built, and then a null result
            // opens nothing.
            Contract c = plugin.getContractManager().getContract(holder.ids.get(idx));
            if (c != null) gui.openEditor(player, ContractDraft.fromContract(c));
        }
    }

    /**
     * Testing only requires an objective, not a positive amount as saving does. The draft is
     * converted and handed to registerContract rather than saveContractToFile, then the player's
     * progress on that id is reset to 0.
     */
    private void testMission(Player player, ContractDraft d) {
        if (d.objective == null || d.objective.isEmpty()) {
            MessageUtils.sendMessage(player, msg("msg.test-no-objective"));
            return;
        }
        Contract c = d.toContract();
        plugin.getContractManager().registerContract(c);
        // Only the cached player data is used, and without it the method stops after the contract
        // has already been registered.
        PlayerData data = plugin.getStorageManager().getPlayerDataFromCache(player.getUniqueId());
        if (data == null) return;
        data.setContractProgress(c.getId(), 0);
        player.closeInventory();
        MessageUtils.sendMessage(player, msg("msg.test-assigned"));
    }

    private void saveMission(Player player, ContractDraft d) {
        // An objective and an amount of at least 1 are required before the contract is written.
        if (d.objective == null || d.objective.isEmpty() || d.requirement <= 0) {
            MessageUtils.sendMessage(player, msg("msg.save-missing"));
            return;
        }
        plugin.getContractManager().saveContractToFile(d.toContract());
        // Clearing isNew after the write enables DELETE for this draft, and the editor reopens on
        // the same draft.
        d.isNew = false;
        MessageUtils.sendMessage(player, msg("msg.saved").replace("%id%", d.id));
        gui.openEditor(player, d);
    }

    /**
     * El botón de objetivo se adapta al tipo de misión: cazar, pescar, criar y
     * domar abren un selector; MythicMobs y MMOItems usan su propio catálogo o
     * el chat; bioma y estructura se escriben por chat; los tipos sin objeto
     * concreto quedan en "ANY"; el resto toma el ítem de la mano.
     */
    private void handleObjectiveButton(Player player, ContractDraft d) {
        // The checks run in a fixed order, and a type not matched by any branch, including add-on
        // types, falls through to the held item at the end.
        MissionType mt = d.missionType;

        if (mt == MissionType.HUNTING) { gui.openMobPicker(player, 0); return; }
        if (mt == MissionType.FISHING)  { gui.openFishPicker(player, 0); return; }

        if (mt == MissionType.HUNT_MYTHICMOB) {
            // With MythicMobs enabled but no mob names, the player is told so and then falls
            // through to the chat prompt below.
            if (Bukkit.getPluginManager().isPluginEnabled("MythicMobs")) {
                List<String> nombres = getMythicMobNames();
                if (!nombres.isEmpty()) { gui.openMythicPicker(player, nombres, 0); return; }
                MessageUtils.sendMessage(player, msg("picker.none-mythic"));
            }
            // Sin MythicMobs (o sin mobs): cae al chat para un ID libre.
            startChat(player, "objective", msg("msg.prompt-objective-mythic"));
            return;
        }

        if (mt == MissionType.DELIVER_MMOITEM) {
            // A readable MMOItems item in hand sets the objective directly, and any other case
            // asks for the id by chat.
            if (plugin.isMmoItemsEnabled()) {
                String id = readHeldMMOItem(player);
                if (id != null) { setObjective(player, d, id); return; }
            }
            startChat(player, "objective", msg("msg.prompt-objective-mmoitem"));
            return;
        }

        if (mt == MissionType.BREEDING || mt == MissionType.TAMING) {
            gui.openMobPicker(player, 0); return;
        }

        // ── Tipos por coordenada / contenido, sin objeto concreto ───────────
        if (mt == MissionType.VISIT_BIOME) {
            startChat(player, "objective", msg("msg.prompt-objective-biome"));
            return;
        }
        if (mt == MissionType.STRUCTURE) {
            startChat(player, "objective", msg("msg.prompt-objective-structure"));
            return;
        }

        // Tipos que no llevan objeto concreto: el objetivo queda en "ANY".
        if (mt == MissionType.ENCHANTING
                || mt == MissionType.TRADING
                || mt == MissionType.XP_GAIN
                || mt == MissionType.KILL_PLAYER
                || mt == MissionType.EXPLORE
                || mt == MissionType.DAMAGE_DEALT
                || mt == MissionType.DAMAGE_TAKEN
                || mt == MissionType.RIDE
                || mt == MissionType.PLAYTIME) {
            setObjective(player, d, "ANY");
            return;
        }

        // Recolección y cualquier tipo de add-on: el ítem de la mano.
        ItemStack hand = player.getInventory().getItemInMainHand();
        // The held material's enum name becomes the objective, for example an oak log gives
        // "OAK_LOG". An empty hand opens a free-text prompt instead.
        if (hand != null && !hand.getType().isAir()) setObjective(player, d, hand.getType().name());
        else startChat(player, "objective", msg("msg.hold-empty"));
    }

    /**
     * Stores the objective, confirms it with %objective% filled in, and redraws the editor.
     */
    private void setObjective(Player player, ContractDraft d, String objective) {
        d.objective = objective;
        MessageUtils.sendMessage(player, msg("msg.objective-set").replace("%objective%", objective));
        gui.openEditor(player, d);
    }

    /**
     * Pickers page the same way as the browser, 45 options per page, with index page * 45 + slot.
     */
    private void handlePicker(Player player, int slot, ContractEditorGUI.PickerHolder holder) {
        if (slot == PICKER_BACK) {
            // BACK only returns to the editor when a draft still exists, and otherwise it does
            // nothing.
            ContractDraft d = gui.getDraft(player.getUniqueId());
            if (d != null) gui.openEditor(player, d);
            return;
        }
        if (slot == PICKER_PREV) { reopenPicker(player, holder, holder.page - 1); return; }
        if (slot == PICKER_NEXT) { reopenPicker(player, holder, holder.page + 1); return; }
        int idx = holder.page * 45 + slot;
        if (slot < 45 && idx < holder.options.size()) {
            ContractDraft d = gui.getDraft(player.getUniqueId());
            // Picking an option sets it as the objective, which also sends the player back to the
            // editor.
            if (d != null) setObjective(player, d, holder.options.get(idx));
        }
    }

    /**
     * The mob and fish pickers are rebuilt from their own sources, while any other kind reuses the
     * option list stored in the holder, so MythicMobs is not queried again while paging.
     */
    private void reopenPicker(Player player, ContractEditorGUI.PickerHolder holder, int page) {
        if (holder.kind.equals("mob")) gui.openMobPicker(player, page);
        else if (holder.kind.equals("fish")) gui.openFishPicker(player, page);
        else gui.openMythicPicker(player, holder.options, page);
    }

    /** Lista de mobs de MythicMobs por reflexión; vacía si el plugin no está. */
    private List<String> getMythicMobNames() {
        // Reflection lets this compile and run without MythicMobs on the classpath. Any failure
        // along the chain yields whatever was collected, which is an empty list if it fails before
        // the loop.
        List<String> out = new ArrayList<>();
        try {
            Class<?> mythicBukkit = Class.forName("io.lumine.mythic.bukkit.MythicBukkit");
            Object inst = mythicBukkit.getMethod("inst").invoke(null);
            Object mobManager = inst.getClass().getMethod("getMobManager").invoke(inst);
            Object names = mobManager.getClass().getMethod("getMobNames").invoke(mobManager);
            if (names instanceof Collection) {
                for (Object o : (Collection<?>) names) out.add(String.valueOf(o));
            }
        } catch (Throwable ignored) { }
        // The natural String order is case-sensitive, so "Zombie" sorts before "archer".
        out.sort(String::compareTo);
        return out;
    }

    /**
     * Devuelve la clave "TIPO:ID" del ítem MMOItems de la mano, o null si no lo
     * hay o no se puede leer.
     */
    private String readHeldMMOItem(Player player) {
        // For a held item of type SWORD with MMOITEMS_ITEM_ID FIRE_BLADE, the result is
        // "SWORD:FIRE_BLADE".
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand == null || hand.getType().isAir()) return null;
        try {
            NBTItem nbt = NBTItem.get(hand);
            if (!nbt.hasType()) return null;
            String type = nbt.getType();
            String id = nbt.getString("MMOITEMS_ITEM_ID");
            if (type == null || id == null || id.isEmpty()) return null;
            return type + ":" + id;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Only one core field can be pending per player, so a new prompt overwrites the previous one.
     * The next chat line from that player goes to this field.
     */
    private void startChat(Player player, String field, String prompt) {
        chatField.put(player.getUniqueId(), field);
        player.closeInventory();
        MessageUtils.sendMessage(player, prompt);
        MessageUtils.sendMessage(player, msg("msg.cancel-hint"));
    }

    // ── Flujo de chat genérico para add-ons ─────────────────────────────────

    private final Map<UUID, Consumer<String>> pendientes = new ConcurrentHashMap<>();

    /**
     * ¿Está el jugador esperando un mensaje para una opción de un add-on?
     */
    public static boolean esperandoChat(UUID uuid) {
        // Returns false when no listener has been constructed, and true while an add-on consumer
        // is pending for this player.
        return INSTANCIA != null && INSTANCIA.pendientes.containsKey(uuid);
    }

    /**
     * Pide un texto por el chat y entrega la respuesta a {@code alRecibir},
     * sin que el add-on tenga que escuchar AsyncPlayerChatEvent ni registrar
     * ningún listener: basta con llamar a este método desde el botón de su
     * {@link EditorOption}.
     *
     * <p>El texto "cancel" o "cancelar" reabre el editor sin llamar al
     * consumidor. El consumidor se ejecuta en el hilo del jugador; después el
     * editor vuelve a abrirse solo.</p>
     *
     * @return {@code false} si el plugin no está activo todavía o falta el
     *         jugador o el consumidor.
     */
    public static boolean askForText(Player player, String prompt, Consumer<String> alRecibir) {
        // Only one consumer can be pending per player, so a second call replaces the first one
        // unanswered.
        if (INSTANCIA == null || player == null || alRecibir == null) return false;
        INSTANCIA.pendientes.put(player.getUniqueId(), alRecibir);
        player.closeInventory();
        MessageUtils.sendMessage(player, prompt);
        MessageUtils.sendMessage(player, INSTANCIA.msg("msg.cancel-hint"));
        return true;
    }

    /**
     * The add-on map is checked before chatField, so if a player has both pending, the add-on
     * consumer receives the line and the core field waits for the next one.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();

        // Primero el flujo genérico de los add-ons.
        Consumer<String> pendiente = pendientes.remove(uuid);
        // The consumer was removed atomically above, so each prompt is answered by exactly one
        // chat line.
        if (pendiente != null) {
            event.setCancelled(true);
            final String texto = event.getMessage();
            final Player p = event.getPlayer();
            // The event runs on an asynchronous chat thread, so the draft is read and changed
            // inside work scheduled through Tasks.entitySoon.
            Tasks.entitySoon(plugin, p, () -> {
                ContractDraft d = gui.getDraft(uuid);
                // If the draft is gone by the time the task runs, for example after a quit, the
                // consumer is never called and no screen opens.
                if (d == null) return;
                // The match is against the whole untrimmed message, case-insensitive, so "Cancel"
                // cancels but "cancel it" or " cancel" is passed to the consumer.
                if (!texto.matches("(?i)cancel|cancelar")) {
                    try {
                        pendiente.accept(texto);
                    } catch (Throwable t) {
                        plugin.getLogger().warning("Editor: an add-on failed while reading chat input: " + t);
                    }
                }
                // The editor reopens after a cancel, after success and after a consumer failure.
                gui.openEditor(p, d);
            });
            return;
        }

        // Chat from players with no pending prompt passes through uncancelled.
        if (!chatField.containsKey(uuid)) return;
        event.setCancelled(true);

        // Removing the field first means only this one message answers the prompt.
        final String field = chatField.remove(uuid);
        final String message = event.getMessage();
        final Player player = event.getPlayer();

        Tasks.entitySoon(plugin, player, () -> {
            ContractDraft d = gui.getDraft(uuid);
            if (d == null) return;
            // Cancelling leaves the draft unchanged and returns to the main editor, even when the
            // prompt came from the loot or sub-objective screen.
            if (message.matches("(?i)cancel|cancelar")) { gui.openEditor(player, d); return; }

            // These flags choose which screen reopens at the end, with the main editor as the
            // default.
            boolean loot = false, multi = false;
            try {
                if (field.equals("name")) {
                    d.displayName = message;
                } else if (field.equals("desc")) {
                    // Each "|" starts a new description line, so "First|Second" gives two lines.
                    // The pieces are not trimmed.
                    d.description = new ArrayList<>(Arrays.asList(message.split("\\|")));
                } else if (field.equals("objective")) {
                    d.objective = message.trim();
                } else if (field.equals("command")) {
                    // "comando" o "comando | Texto del botón"
                    String cmd = message;
                    String disp = "";
                    int bar = message.indexOf('|');
                    if (bar >= 0) {
                        cmd = message.substring(0, bar);
                        disp = message.substring(bar + 1).trim();
                    }
                    cmd = cmd.trim();
                    if (cmd.startsWith("/")) cmd = cmd.substring(1);
                    // A blank command adds nothing and sends no message.
                    if (!cmd.isEmpty()) {
                        d.commands.add(cmd);
                        d.commandDisplays.add(disp);
                        MessageUtils.sendMessage(player, msg("msg.command-added").replace("%command%", cmd));
                    }
                } else if (field.equals("amount")) {
                    // Values below 1 become 1, so "0" or "-5" give 1. Text that is not a number
                    // throws and leaves the field unchanged.
                    d.requirement = Math.max(1, Integer.parseInt(message.trim()));
                } else if (field.equals("level")) {
                    d.levelReq = Math.max(1, Integer.parseInt(message.trim()));
                } else if (field.equals("money")) {
                    // Reward values are floored at 0 rather than 1.
                    d.money = Math.max(0, Integer.parseInt(message.trim()));
                } else if (field.equals("exp")) {
                    d.exp = Math.max(0, Integer.parseInt(message.trim()));
                } else if (field.equals("points")) {
                    d.points = Math.max(0, Integer.parseInt(message.trim()));
                } else if (field.equals("antifarm")) {
                    // The anti-farm time is parsed as an int and floored at 0.
                    d.antiFarmMs = Math.max(0, Integer.parseInt(message.trim()));
                } else if (field.equals("worlds")) {
                    String t = message.trim();
                    // The three keywords give an empty list. Otherwise "world, world_nether,,"
                    // gives [world, world_nether], because blank entries are skipped.
                    if (t.equalsIgnoreCase("any") || t.equalsIgnoreCase("cualquiera") || t.equalsIgnoreCase("todos")) {
                        d.worlds = new ArrayList<>();
                    } else {
                        d.worlds = new ArrayList<>();
                        for (String w : t.split(",")) {
                            String ww = w.trim();
                            if (!ww.isEmpty()) d.worlds.add(ww);
                        }
                    }
                } else if (field.equals("subadd")) {
                    // The flag is set before parsing, so the sub-objective screen reopens even
                    // after a format or number error.
                    multi = true;
                    // The format is TYPE, then optional objective words, then the amount. "HUNTING
                    // ZOMBIE 10" gives HUNTING, ZOMBIE and 10, and "XP_GAIN 500" gives objective
                    // ANY and 500.
                    String[] parts = message.trim().split("\\s+");
                    if (parts.length < 2) {
                        MessageUtils.sendMessage(player, msg("msg.subadd-format"));
                    } else {
                        MissionType t;
                        try {
                            t = MissionType.valueOf(parts[0].toUpperCase());
                        } catch (IllegalArgumentException ex) {
                            MessageUtils.sendMessage(player, msg("msg.subadd-badtype").replace("%type%", parts[0]));
                            t = null;
                        }
                        if (t != null) {
                            // A last word that is not a number throws NumberFormatException, which
                            // the outer catch reports, and no sub-objective is added.
                            int amount = Math.max(1, Integer.parseInt(parts[parts.length - 1]));
                            String objective;
                            if (parts.length == 2) {
                                objective = "ANY"; // tipos sin objeto concreto
                            } else {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 1; i < parts.length - 1; i++) {
                                    if (i > 1) sb.append(' ');
                                    sb.append(parts[i]);
                                }
                                // Middle words are joined with single spaces, so "MINING oak log
                                // 5" gives the objective "oak log".
                                objective = sb.toString();
                            }
                            d.subObjectives.add(new SubObjective(t, objective, amount));
                            MessageUtils.sendMessage(player, msg("msg.subadd-ok")
                                    .replace("%type%", t.name())
                                    .replace("%objective%", objective)
                                    .replace("%amount%", String.valueOf(amount)));
                        }
                    }
                } else if (field.startsWith("lootchance:")) {
                    loot = true;
                    // The loot index comes from the field key written when the entry was
                    // right-clicked.
                    int idx = Integer.parseInt(field.substring("lootchance:".length()));
                    // The chance is clamped to 0 to 100, so "150" gives 100 and "-3" gives 0.
                    double chance = Math.max(0, Math.min(100, Double.parseDouble(message.trim())));
                    // The index is checked again because the loot list may have changed while the
                    // prompt was open.
                    if (idx >= 0 && idx < d.loot.size()) {
                        LootReward old = d.loot.get(idx);
                        // The entry is replaced with a new LootReward that keeps its material,
                        // amount, name and lore and takes the new chance.
                        d.loot.set(idx, new LootReward(old.getMaterial(), old.getAmount(), chance,
                                old.getDisplayName(), old.getLore()));
                    }
                }
            } catch (NumberFormatException ex) {
                // Only number parsing errors are reported here. Earlier changes in the same
                // branch, such as the subadd flag, still apply.
                MessageUtils.sendMessage(player, msg("msg.invalid-number"));
            }

            if (loot) gui.openLoot(player);
            else if (multi) gui.openMulti(player);
            else gui.openEditor(player, d);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        chatField.remove(uuid);
        pendientes.remove(uuid);
        gui.removeDraft(uuid);
    }
}
