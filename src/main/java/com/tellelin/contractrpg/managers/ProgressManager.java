/*
 * Tracks each player's contracts from acceptance to completion. take checks the level requirement
 * and the period, then lets listeners veto through ContractAcceptEvent before storing progress 0.
 * action sends a game action first to the global contract and then to every active contract whose
 * main objective or a sub-objective matches, skipping those still inside their anti-farm delay.
 * deliver removes matching inventory items and feeds the count into the same avanzar path. avanzar
 * caps main progress at the requirement, stores sub-objective progress in MultiObjectiveManager,
 * and calls completar once both are full; completar stores the completion time that disponible
 * later compares by UTC period.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.api.ContractAcceptEvent;
import com.tellelin.contractrpg.api.ContractCompletedEvent;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.ContractType;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.contracts.SubObjective;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.util.MessageUtils;

import io.lumine.mythic.lib.api.item.NBTItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Contratos de cada jugador: aceptar, progreso por acción, entregas, finalización y periodos.
 * Periodos en UTC: DAILY vuelve al día siguiente, WEEKLY a la semana ISO siguiente (empieza el
 * lunes), SPECIAL nunca.
 */
public class ProgressManager {

    /**
     * Milliseconds in one UTC day; it is used with floorDiv so times before the epoch still round
     * down to the right day.
     */
    private static final long DIA = 86_400_000L;
    private final ContractRPG plugin;
    /** uuid:contrato -> última vez que contó (anti-farm-ms). */
    private final Map<String, Long> ultimo = new HashMap<>();

    public ProgressManager(ContractRPG plugin) { this.plugin = plugin; }

    /**
     * Every key read here is prefixed with "contracts.", so "accepted" reads contracts.accepted.
     */
    private String msg(String key) { return plugin.getLangManager().getMessage("contracts." + key); }
    /**
     * Returns null when the player's data is not in the storage cache, and each caller checks for
     * that.
     */
    private PlayerData data(Player p) { return plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId()); }

    /** Días UTC desde la época; las semanas ISO empiezan el lunes (el día 0 fue jueves). */
    private static long periodo(Contract c, long ms) {
        // Example: day 3 (a Sunday) gives floorDiv(6, 7) = 0 and day 4 (a Monday) gives
        // floorDiv(7, 7) = 1, so a weekly period changes at Monday 00:00 UTC. DAILY and SPECIAL
        // contracts use the day number as it is.
        long dia = Math.floorDiv(ms, DIA);
        return c.getContractType() == ContractType.WEEKLY ? Math.floorDiv(dia + 3, 7) : dia;
    }

    /** Si el periodo del contrato ha terminado desde su última finalización. */
    public boolean disponible(PlayerData d, Contract c) {
        // No stored completion means the contract has never been finished, so it is always
        // available.
        Long ult = d.getCompletions().get(c.getId());
        if (ult == null) return true;
        // Periods are compared, not elapsed time. A daily contract finished at 23:59 UTC is
        // available again at 00:00, one minute later. A SPECIAL contract never becomes available
        // again once it is completed.
        return c.getContractType() != ContractType.SPECIAL
                && periodo(c, System.currentTimeMillis()) > periodo(c, ult);
    }

    /** Toma un contrato desde el menú. */
    public boolean take(Player p, Contract c) {
        // Without cached data, acceptance fails and no message is sent.
        PlayerData d = data(p);
        if (d == null) return false;
        if (d.getLevel() < c.getLevelRequirement()) {
            MessageUtils.sendMessage(p, msg("level-low").replace("%level%", String.valueOf(c.getLevelRequirement())));
            return false;
        }
        // The level and period checks run before the event, so listeners only see accepts that
        // already passed both.
        if (!disponible(d, c)) { MessageUtils.sendMessage(p, msg("not-available")); return false; }
        // The event is handled synchronously. If a listener cancels it, its own reason is shown
        // when one is set, and the default accept-cancelled text otherwise.
        ContractAcceptEvent ev = new ContractAcceptEvent(p, c);
        Bukkit.getPluginManager().callEvent(ev);
        if (ev.isCancelled()) {
            MessageUtils.sendMessage(p, ev.getReason() != null ? ev.getReason() : msg("accept-cancelled"));
            return false;
        }
        // Storing progress 0 is what makes the contract show up in getActiveContracts, which both
        // action and deliver read.
        d.setContractProgress(c.getId(), 0);
        MessageUtils.sendMessage(p, msg("accepted").replace("%name%", c.getDisplayName()));
        return true;
    }

    /**
     * tipo and objetivo come from the contract, while t and obj come from the game action. "ANY"
     * matches every target of the same type. STRUCTURE uses a case-insensitive substring test, so
     * "village" matches "village_plains". Every other type needs a case-insensitive exact match.
     */
    private static boolean coincide(MissionType tipo, String objetivo, MissionType t, String obj) {
        if (tipo != t) return false;
        if (objetivo.equalsIgnoreCase("ANY")) return true;
        return t == MissionType.STRUCTURE ? obj.toLowerCase().contains(objetivo.toLowerCase()) : objetivo.equalsIgnoreCase(obj);
    }

    /**
     * An empty world list means every world counts. Names are compared case-insensitively.
     */
    private static boolean enMundo(Player p, Contract c) {
        return c.getWorlds().isEmpty() || c.getWorlds().stream().anyMatch(p.getWorld().getName()::equalsIgnoreCase);
    }

    /** Una acción de juego: cuenta para el contrato global y para los contratos activos que encajan. */
    public void action(Player p, MissionType t, String obj, int n) {
        // Zero and negative counts are dropped before the global contract sees them.
        if (n <= 0) return;
        // The global contract is credited even when the player has no cached data or no matching
        // contract.
        plugin.getGlobalContractManager().recordAction(p, t, obj, n);
        PlayerData d = data(p);
        if (d == null) return;
        long ahora = System.currentTimeMillis();
        // The keys are copied because completar removes the finished contract from this same map
        // while the loop is still running.
        for (String id : new ArrayList<>(d.getActiveContracts().keySet())) {
            Contract c = plugin.getContractManager().getContract(id);
            // Ids with no registered contract, and contracts limited to other worlds, are skipped
            // and left as they are.
            if (c == null || !enMundo(p, c)) continue;
            boolean encaja = coincide(c.getMissionType(), c.getMissionObjective(), t, obj);
            // A contract is touched if its main objective or any one of its sub-objectives
            // matches.
            for (SubObjective s : c.getSubObjectives()) encaja |= coincide(s.getType(), s.getObjective(), t, obj);
            if (!encaja) continue;
            String clave = p.getUniqueId() + ":" + id;
            // The delay is tracked per player and contract. The first action counts, because an
            // absent entry reads as 0. Only counted actions update the timestamp. Example: with
            // 60000 ms, a second action within the minute is skipped and does not extend the
            // window.
            if (c.getAntiFarmMs() > 0 && ahora - ultimo.getOrDefault(clave, 0L) < c.getAntiFarmMs()) continue;
            ultimo.put(clave, ahora);
            avanzar(p, c, t, obj, n);
        }
    }

    /** Avanza el contrato del jugador (y de su party si es compartido) y lo completa si toca. */
    private void avanzar(Player p, Contract c, MissionType t, String obj, int n) {
        // For a shared contract, each online party member advances, but only if that member also
        // has the contract active (see the prog check below).
        List<Player> quienes = c.isPartyShared() ? plugin.getPartyManager().onlineMembers(p) : List.of(p);
        MultiObjectiveManager multi = plugin.getMultiObjectiveManager();
        for (Player q : quienes) {
            PlayerData d = data(q);
            Integer prog = d == null ? null : d.getActiveContracts().get(c.getId());
            if (prog == null) continue;
            // The new value is capped and also written back into prog, so the completion check
            // sees it. Example: requirement 5, progress 4, n 3 gives 5.
            if (coincide(c.getMissionType(), c.getMissionObjective(), t, obj))
                d.setContractProgress(c.getId(), prog = Math.min(c.getMissionRequirement(), prog + n));
            List<SubObjective> subs = c.getSubObjectives();
            // Sub-objective progress is stored by player, contract and list index, so the order of
            // getSubObjectives must stay stable while the contract is active.
            for (int i = 0; i < subs.size(); i++)
                if (coincide(subs.get(i).getType(), subs.get(i).getObjective(), t, obj))
                    multi.addProgress(q.getUniqueId(), c.getId(), i, n, subs.get(i).getRequirement());
            // Completion needs the main requirement reached and every sub-objective reported
            // complete. Each member completes with their own data.
            if (prog >= c.getMissionRequirement() && multi.completedCount(q.getUniqueId(), c.getId(), subs) == subs.size())
                completar(q, d, c);
        }
    }

    /** Entrega desde el menú los ítems que casan con un contrato DELIVER / DELIVER_MMOITEM activo. */
    public void deliver(Player p, Contract c) {
        PlayerData d = data(p);
        Integer prog = d == null ? null : d.getActiveContracts().get(c.getId());
        // Does nothing, with no message, when the contract is not active or the player is in a
        // world the contract does not list.
        if (prog == null || !enMundo(p, c)) return;
        // falta is what is still missing and dado is what has been taken so far. Example:
        // requirement 5 at progress 0 with stacks of 3 and 4 takes all 3, then 2 from the 4,
        // leaving 2.
        int falta = c.getMissionRequirement() - prog, dado = 0;
        // Storage contents exclude armor and off-hand slots. The edited array is written back only
        // when something was taken.
        ItemStack[] inv = p.getInventory().getStorageContents();
        for (int i = 0; i < inv.length && dado < falta; i++) {
            if (inv[i] == null || !entregable(c, inv[i])) continue;
            int n = Math.min(inv[i].getAmount(), falta - dado);
            dado += n;
            if (n == inv[i].getAmount()) inv[i] = null; else inv[i].setAmount(inv[i].getAmount() - n);
        }
        // Returns before writing the inventory back, so an empty delivery changes nothing.
        if (dado == 0) { MessageUtils.sendMessage(p, msg("nothing-to-deliver")); return; }
        p.getInventory().setStorageContents(inv);
        MessageUtils.sendMessage(p, msg("delivered").replace("%amount%", String.valueOf(dado)));
        // Deliveries call avanzar directly with the contract's own type and objective, so the
        // anti-farm delay in action never applies to them.
        plugin.getGlobalContractManager().recordAction(p, c.getMissionType(), c.getMissionObjective(), dado);
        avanzar(p, c, c.getMissionType(), c.getMissionObjective(), dado);
    }

    /**
     * DELIVER matches on material name or "ANY" and never matches air. Every other mission type
     * goes down the MMOItems path, which needs the objective written as type:id and returns false
     * when the plugin is disabled or any Throwable is raised while reading NBT.
     */
    private boolean entregable(Contract c, ItemStack it) {
        String obj = c.getMissionObjective();
        if (c.getMissionType() == MissionType.DELIVER)
            return !it.getType().isAir() && (obj.equalsIgnoreCase("ANY") || obj.equalsIgnoreCase(it.getType().name()));
        if (!plugin.isMmoItemsEnabled()) return false;
        try {
            NBTItem nbt = NBTItem.get(it);
            return nbt.hasType() && obj.equalsIgnoreCase(nbt.getType() + ":" + nbt.getString("MMOITEMS_ITEM_ID"));
        } catch (Throwable t) {
            return false;
        }
    }

    private void completar(Player p, PlayerData d, Contract c) {
        // Removing the contract from the active map and stamping the completion time together make
        // disponible refuse it again until its next period.
        d.getActiveContracts().remove(c.getId());
        d.getCompletions().put(c.getId(), System.currentTimeMillis());
        d.setTotalContractsCompleted(d.getTotalContractsCompleted() + 1);
        // Sub-objective progress is cleared so that a later re-take starts from zero.
        plugin.getMultiObjectiveManager().clear(p.getUniqueId(), c.getId());
        double mult = plugin.getBoosterManager().getMultiplier();
        // The booster multiplies and then rounds. Example: 130 exp and 10 points at 2.0 become 260
        // and 20.
        int exp = (int) Math.round(c.getExperienceReward() * mult), pts = (int) Math.round(c.getContractPointsReward() * mult);
        boolean split = c.isPartySplitReward() && plugin.getPartyManager().inParty(p);
        List<Player> quienes = split ? plugin.getPartyManager().onlineMembers(p) : List.of(p);
        // This is integer division over the online members when the reward is split, and over 1
        // otherwise. Example: 60 exp and 10 points split over two members gives 30 and 5.
        exp /= quienes.size();
        pts /= quienes.size();
        // Compartido: cada miembro completa el suyo y se lleva solo su parte.
        if (c.isPartyShared()) quienes = List.of(p);
        // Console commands and loot go only to the completing player and are never split. Loot
        // that does not fit in the inventory is dropped at the player's location.
        for (String cmd : c.getRewards())
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", p.getName()));
        for (LootReward r : c.getItemRewards())
            if (r.roll()) for (ItemStack resto : p.getInventory().addItem(r.buildItem()).values())
                p.getWorld().dropItemNaturally(p.getLocation(), resto);
        // Analytics and the player profile are recorded once per call to completar.
        plugin.getAnalyticsManager().record(c.getId());
        plugin.getProfileManager().record(p.getUniqueId(), c.getMissionType());
        for (Player q : quienes) {
            PlayerData qd = data(q);
            if (qd == null) continue;
            qd.addContractPoints(pts);
            // Reaching the next level costs porNivel times the current level, and the loop can
            // grant several levels at once. Example: 260 xp at level 1 with 100 per level spends
            // 100, leaving level 2 with 160, which is below the 200 needed next. The porNivel > 0
            // guard stops a zero or negative setting from looping forever.
            int porNivel = plugin.getConfig().getInt("leveling.exp-per-level", 100), xp = qd.getExperience() + exp;
            while (porNivel > 0 && xp >= porNivel * qd.getLevel()) {
                xp -= porNivel * qd.getLevel();
                qd.setLevel(qd.getLevel() + 1);
                MessageUtils.sendMessage(q, msg("level-up").replace("%level%", String.valueOf(qd.getLevel())));
            }
            qd.setExperience(xp);
            // The event reports each member's share after the booster and split are applied,
            // before any exp is spent on levels.
            Bukkit.getPluginManager().callEvent(new ContractCompletedEvent(q, c, exp, pts, split));
            MessageUtils.sendMessage(q, msg("completed").replace("%name%", c.getDisplayName())
                    .replace("%exp%", String.valueOf(exp)).replace("%points%", String.valueOf(pts)));
        }
    }

    /** /contract reset: borra las finalizaciones de todos los jugadores. */
    public void reset() { plugin.getStorageManager().clearCompletions(); }
}
