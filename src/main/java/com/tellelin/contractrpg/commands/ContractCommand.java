/*
 * Runs the /contract command. onCommand maps Spanish aliases to subcommand names, picks a handler
 * from the switch, checks the permission listed for it in ContractTabCompleter.SUBS and passes on
 * the arguments without the subcommand word. Handlers read and change state through the plugin's
 * managers. Every reply goes through text, which reads a "command."-prefixed message and fills its
 * %key% placeholders. Subcommands that need a player call player(), which tells a console sender
 * and returns null.
 */
package com.tellelin.contractrpg.commands;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.GlobalContract;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.editor.ContractDraft;
import com.tellelin.contractrpg.hooks.ContractPlaceholders;
import com.tellelin.contractrpg.managers.BoosterManager;
import com.tellelin.contractrpg.managers.GlobalContractManager;
import com.tellelin.contractrpg.managers.LeaderboardManager;
import com.tellelin.contractrpg.managers.MarketManager;
import com.tellelin.contractrpg.managers.PartyManager;
import com.tellelin.contractrpg.util.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /contract: cada subcomando es una línea del switch de {@link #handler}; el permiso sale de
 * ContractTabCompleter.SUBS. Textos en messages.yml, sección command.
 */
public class ContractCommand implements CommandExecutor {

    private final ContractRPG plugin;

    public ContractCommand(ContractRPG plugin) { this.plugin = plugin; }

    /** Handler of a subcommand (null = unknown). */
    private BiConsumer<CommandSender, String[]> handler(String sub) {
        // Adding a subcommand needs a case here and a row in ContractTabCompleter.SUBS, which
        // supplies its permission and its help line.
        return switch (sub) {
            case "help" -> this::help;
            case "version" -> (s, a) -> send(s, "version", "version", plugin.getDescription().getVersion());
            case "market" -> this::market;
            case "party" -> this::party;
            case "profile" -> this::profile;
            case "redeem" -> this::redeem;
            case "suggest" -> this::suggest;
            case "suggestions" -> this::suggestions;
            case "stats" -> this::stats;
            case "top" -> this::top;
            case "global" -> this::global;
            case "booster" -> this::booster;
            // Only a player can start a draft; the editor listener creates it.
            case "create" -> (s, a) -> { Player p = player(s); if (p != null) plugin.getEditorListener().newDraft(p); };
            case "edit" -> this::edit;
            // The three admin subcommands share one method, and sub tells it which one to run.
            case "points", "level", "resetplayer" -> (s, a) -> adminPlayer(s, a, sub);
            case "analytics" -> this::analytics;
            case "reload" -> this::reload;
            case "shop" -> (s, a) -> { Player p = player(s); if (p != null) plugin.getShopManager().open(p, false); };
            case "shopedit" -> (s, a) -> { Player p = player(s); if (p != null) plugin.getShopManager().edit(p, a.length > 0 ? a[0] : null); };
            // ContractPlaceholders only loads when PlaceholderAPI is enabled.
            case "placeholders" -> (s, a) -> {
                if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) ContractPlaceholders.listar(s, plugin);
                else MessageUtils.sendMessage(s, plugin.getLangManager().getMessage("placeholders.missing"));
            };
            // Ignores its arguments and reports success as soon as ProgressManager.reset returns.
            case "reset" -> (s, a) -> { plugin.getProgressManager().reset(); MessageUtils.sendMessage(s, plugin.getLangManager().getMessage("contracts.reset-done")); };
            // Null marks an unknown subcommand, which onCommand reports back to the sender.
            default -> null;
        };
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A player's bare /contract opens the contracts menu.
        if (args.length == 0 && sender instanceof Player) { plugin.getContractsMenu().open((Player) sender); return true; }
        // When args is empty sub is "help", which always has a handler, so the args[0] read below
        // is never out of range.
        String sub = args.length == 0 ? "help" : alias(args[0]);
        BiConsumer<CommandSender, String[]> h = handler(sub);
        // The message echoes the word as typed, not its alias.
        if (h == null) { send(sender, "unknown", "sub", args[0]); return true; }
        String perm = permiso(sub);
        // A null permission, whether from a null entry or a subcommand missing from SUBS, lets
        // every sender run it.
        if (perm != null && !sender.hasPermission(perm)) { send(sender, "no-permission", "permission", perm); return true; }
        // Drops the subcommand word; Math.min keeps the range valid for empty args. For example
        // ["market","create","hand","16","2.5"] becomes ["create","hand","16","2.5"].
        h.accept(sender, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        return true;
    }

    /** Spanish aliases the tab completer recognises. */
    private static String alias(String s) {
        // Lowercasing makes both the aliases and the English names case-insensitive; any other
        // word passes through unchanged.
        s = s.toLowerCase();
        return switch (s) {
            case "mercado", "encargos" -> "market";
            case "crear" -> "create";
            case "cumplir" -> "fulfill";
            case "cancelar" -> "cancel";
            case "puntos" -> "points";
            case "nivel" -> "level";
            default -> s;
        };
    }

    private static String permiso(String sub) {
        // Linear scan of SUBS in which the first row whose name matches wins.
        for (String[] s : ContractTabCompleter.SUBS) if (s[0].equals(sub)) return s[1];
        return null;
    }

    private String text(String key, String... kv) {
        String t = plugin.getLangManager().getMessage("command." + key);
        // Reads kv as key/value pairs and drops a trailing odd key. For example text("unknown",
        // "sub", "foo") replaces every %sub% with foo.
        for (int i = 0; i + 1 < kv.length; i += 2) t = t.replace("%" + kv[i] + "%", kv[i + 1]);
        return t;
    }

    private void send(CommandSender s, String key, String... kv) { MessageUtils.sendMessage(s, text(key, kv)); }

    /** The sender as a player, or null after telling the console. */
    private Player player(CommandSender s) {
        if (s instanceof Player) return (Player) s;
        send(s, "player-only");
        return null;
    }

    private static Integer entero(String s) {
        // Returns null both for non-numeric text and for numbers outside the int range, since
        // parseInt throws NumberFormatException for both.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return null; }
    }

    private static Double decimal(String s) {
        // Returns null for unparsable text; parseDouble also accepts forms such as "1e3".
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return null; }
    }

    private String dinero(double v) {
        // Without an economy hook the raw number is printed, for example 2.5 becomes "2.5".
        return plugin.getEconomyHook() != null ? plugin.getEconomyHook().format(v) : String.valueOf(v);
    }

    private static String nombre(UUID id) {
        String n = Bukkit.getOfflinePlayer(id).getName();
        // getName is null for a player the server has never seen, so "???" is shown instead.
        return n == null ? "???" : n;
    }

    // ------------------------------------------------------------------ subcomandos

    private void help(CommandSender s, String[] a) {
        // Only rows the sender may use are listed, and rows with a null permission are listed for
        // everyone.
        send(s, "help.header");
        for (String[] sub : ContractTabCompleter.SUBS)
            if (sub[1] == null || s.hasPermission(sub[1])) send(s, "help." + sub[0]);
    }

    private void market(CommandSender s, String[] a) {
        // With no arguments the open orders are listed, which the console may also do; every other
        // market operation needs a player.
        if (a.length == 0) {
            List<MarketManager.Order> open = plugin.getMarketManager().openOrders();
            send(s, open.isEmpty() ? "market.empty" : "market.header");
            for (MarketManager.Order o : open) orden(s, o);
            return;
        }
        Player p = player(s);
        if (p == null) return;
        String op = alias(a[0]);
        if (op.equals("create")) {
            // create expects exactly four words: create <item|hand> <amount> <price>. For "create
            // hand 16 2.5", amount is 16 and price is 2.5.
            Integer amount = a.length == 4 ? entero(a[2]) : null;
            Double price = a.length == 4 ? decimal(a[3]) : null;
            if (amount == null || price == null) { send(p, "market.usage"); return; }
            // "hand" in any case sells the held item; any other word is passed to MarketService as
            // the item.
            if (a[1].equalsIgnoreCase("hand")) plugin.getMarketService().createFromHand(p, amount, price);
            else plugin.getMarketService().create(p, a[1], amount, price);
        } else if ((op.equals("fulfill") || op.equals("cancel")) && a.length == 2) {
            if (op.equals("fulfill")) plugin.getMarketService().fulfill(p, a[1]);
            else plugin.getMarketService().cancel(p, a[1]);
        } else if (op.equals("claim")) plugin.getMarketService().claim(p);
        else if (op.equals("mine")) {
            List<MarketManager.Order> mine = plugin.getMarketManager().ordersOf(p.getUniqueId());
            send(p, mine.isEmpty() ? "market.mine-empty" : "market.mine-header");
            for (MarketManager.Order o : mine) orden(p, o);
        } else send(p, "market.usage");
    }

    private void orden(CommandSender s, MarketManager.Order o) {
        send(s, "market.line", "id", o.id, "item", o.displayName(), "remaining", String.valueOf(o.remaining),
                "amount", String.valueOf(o.amount), "price", dinero(o.unitPrice), "creator", o.creatorName);
    }

    private void party(CommandSender s, String[] a) {
        Player p = player(s);
        if (p == null) return;
        PartyManager pm = plugin.getPartyManager();
        String op = a.length == 0 ? "" : a[0].toLowerCase();
        switch (op) {
            case "" -> {
                PartyManager.Party party = pm.getParty(p);
                if (party == null) { send(p, "party.none"); return; }
                send(p, "party.header", "size", String.valueOf(party.size()), "max", String.valueOf(pm.maxSize()));
                // Works on a copy and moves the leader to the front, so the leader is listed first
                // and party.members stays unchanged.
                List<UUID> orden = new ArrayList<>(party.members);
                orden.remove(party.leader);
                orden.add(0, party.leader);
                for (UUID m : orden) send(p, m.equals(party.leader) ? "party.leader" : "party.member", "player", nombre(m));
            }
            case "invite" -> {
                // Needs exactly one name, matched against online players by exact name.
                Player t = a.length == 2 ? Bukkit.getPlayerExact(a[1]) : null;
                if (t == null) { send(p, "party.usage"); return; }
                // A player with no party may invite, but inside a party only the leader may.
                if (pm.inParty(p) && !pm.isLeader(p)) { send(p, "party.not-leader"); return; }
                if (pm.inParty(t)) { send(p, "party.already-in-party", "player", t.getName()); return; }
                pm.invite(p, t);
                send(p, "party.invite-sent", "player", t.getName());
                send(t, "party.invited", "player", p.getName());
            }
            case "accept" -> {
                // The invite is checked first, so a null from accept can only mean the party is
                // full.
                if (pm.pendingInviteLeader(p) == null) { send(p, "party.no-invite"); return; }
                PartyManager.Party party = pm.accept(p);
                if (party == null) { send(p, "party.full", "max", String.valueOf(pm.maxSize())); return; }
                for (Player m : pm.onlineMembers(p)) send(m, "party.joined", "player", p.getName());
            }
            case "deny" -> {
                if (pm.pendingInviteLeader(p) == null) { send(p, "party.no-invite"); return; }
                pm.deny(p);
                send(p, "party.denied");
            }
            // leave returns null when the player is in no party.
            case "leave" -> send(p, pm.leave(p) == null ? "party.none" : "party.left");
            default -> send(p, "party.usage");
        }
    }

    private void profile(CommandSender s, String[] a) {
        Player p = player(s);
        if (p == null) return;
        UUID id = p.getUniqueId();
        MissionType fav = plugin.getProfileManager().favorite(id);
        send(p, "profile.header", "streak", String.valueOf(plugin.getProfileManager().getCurrentStreak(id)),
                "favorite", fav == null ? text("profile.no-favorite") : fav.name());
        for (Map.Entry<MissionType, Integer> e : plugin.getProfileManager().byType(id).entrySet())
            send(p, "profile.line", "type", e.getKey().name(), "count", String.valueOf(e.getValue()));
    }

    private void redeem(CommandSender s, String[] a) {
        Player p = player(s);
        if (p == null) return;
        if (a.length != 1) { send(p, "redeem.usage"); return; }
        // The message key comes from the lowercased name of the redeem result, so every constant
        // of that result type needs a "redeem.<name>" message; the code is shown uppercased.
        send(p, "redeem." + plugin.getCodeManager().redeem(p, a[0]).name().toLowerCase(), "code", a[0].toUpperCase());
    }

    private void suggest(CommandSender s, String[] a) {
        if (a.length == 0) { send(s, "suggest.usage"); return; }
        // Stores every argument joined by single spaces under the sender's name, which also works
        // for the console.
        plugin.getSuggestionManager().add(s.getName(), String.join(" ", a));
        send(s, "suggest.added");
    }

    private void suggestions(CommandSender s, String[] a) {
        List<Map<?, ?>> all = plugin.getSuggestionManager().all();
        send(s, all.isEmpty() ? "suggestions.empty" : "suggestions.header");
        for (Map<?, ?> m : all)
            send(s, "suggestions.line", "player", String.valueOf(m.get("player")), "text", String.valueOf(m.get("text")));
    }

    private void stats(CommandSender s, String[] a) {
        Player p = player(s);
        if (p == null) return;
        // Reads only the cache, so data that is not loaded gives the no-data message.
        PlayerData d = plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId());
        if (d == null) { send(p, "no-data"); return; }
        send(p, "stats.header", "level", String.valueOf(d.getLevel()), "experience", String.valueOf(d.getExperience()),
                "points", String.valueOf(d.getContractPoints()), "completed", String.valueOf(d.getTotalContractsCompleted()));
        for (Map.Entry<String, Integer> e : d.getActiveContracts().entrySet()) {
            Contract c = plugin.getContractManager().getContract(e.getKey());
            // A contract id that no longer resolves is still listed by its id, with "?" as its
            // requirement.
            send(p, "stats.active", "name", c == null ? e.getKey() : c.getDisplayName(), "progress", String.valueOf(e.getValue()),
                    "requirement", c == null ? "?" : String.valueOf(c.getMissionRequirement()));
        }
    }

    private void top(CommandSender s, String[] a) {
        String stat = a.length == 0 ? "level" : a[0].toLowerCase();
        // The stat defaults to level and must be one of LeaderboardManager.STATS; extra words show
        // the usage message.
        if (a.length > 1 || !LeaderboardManager.STATS.contains(stat)) { send(s, "top.usage"); return; }
        var top = plugin.getLeaderboardManager().getTop(stat);
        send(s, top.isEmpty() ? "top.empty" : "top.header", "stat", stat);
        for (int i = 0; i < top.size(); i++)
            send(s, "top.line", "position", String.valueOf(i + 1), "player", top.get(i).getKey(), "value", String.valueOf(top.get(i).getValue()));
    }

    private void global(CommandSender s, String[] a) {
        GlobalContractManager g = plugin.getGlobalContractManager();
        if (a.length > 0) {
            String op = a[0].toLowerCase();
            // next and reset take no further words and need contractrpg.admin.reset on top of the
            // subcommand's own permission.
            if (a.length > 1 || !(op.equals("next") || op.equals("reset"))) { send(s, "global.usage"); return; }
            if (!s.hasPermission("contractrpg.admin.reset")) { send(s, "no-permission", "permission", "contractrpg.admin.reset"); return; }
            if (op.equals("next")) g.forceNext(); else g.resetProgress();
            send(s, "global." + op);
            return;
        }
        if (!g.isEnabled()) { send(s, "global.disabled"); return; }
        GlobalContract c = g.getActive();
        if (c == null) {
            // Clamped at 0 once the rest time has passed. For example 3725 s becomes "1h 2m 5s"
            // (3725/3600 = 1, 3725/60 % 60 = 2, 3725 % 60 = 5).
            long sec = Math.max(0, (g.getRestingUntil() - System.currentTimeMillis()) / 1000);
            send(s, "global.resting", "time", sec / 3600 + "h " + sec / 60 % 60 + "m " + sec % 60 + "s");
            return;
        }
        send(s, "global.active", "name", c.getDisplayName(), "progress", String.valueOf(g.getProgress()), "goal", String.valueOf(c.getGoal()),
                "contribution", String.valueOf(s instanceof Player ? g.getContribution(((Player) s).getUniqueId()) : 0));
        if (!c.getDisplayRewards().isEmpty()) send(s, "global.rewards", "rewards", String.join(", ", c.getDisplayRewards()));
    }

    private void booster(CommandSender s, String[] a) {
        BoosterManager b = plugin.getBoosterManager();
        if (a.length == 0) {
            // Status form with no arguments.
            if (b.isActive()) send(s, "booster.active", "multiplier", String.valueOf(b.getMultiplier()), "seconds", String.valueOf(b.getRemainingSeconds()));
            else send(s, "booster.none");
        } else if (a.length == 1 && a[0].equalsIgnoreCase("clear")) {
            b.clear();
            send(s, "booster.cleared");
        } else {
            // Set form: booster <multiplier> <seconds>, for example "booster 2 3600"; both values
            // must be greater than zero.
            Double mult = a.length == 2 ? decimal(a[0]) : null;
            Integer secs = a.length == 2 ? entero(a[1]) : null;
            if (mult == null || secs == null || mult <= 0 || secs <= 0) { send(s, "booster.usage"); return; }
            b.setBooster(mult, secs);
            send(s, "booster.set", "multiplier", String.valueOf(mult), "seconds", String.valueOf(secs));
        }
    }

    private void edit(CommandSender s, String[] a) {
        Player p = player(s);
        if (p == null) return;
        // With no id the category browser opens instead of a single contract.
        if (a.length == 0) { plugin.getEditorGUI().openCategories(p); return; }
        Contract c = plugin.getContractManager().getContract(a[0]);
        if (c == null) { send(p, "edit.usage", "id", a[0]); return; }
        // The editor opens on a draft built from the contract, not on the contract itself.
        plugin.getEditorGUI().openEditor(p, ContractDraft.fromContract(c));
    }

    /** points / level / resetplayer sobre los datos en caché de un jugador conectado. */
    private void adminPlayer(CommandSender s, String[] a, String sub) {
        boolean reset = sub.equals("resetplayer");
        // resetplayer takes exactly the name, points and level take a name and a value; the target
        // must be online and cached.
        Player t = a.length == (reset ? 1 : 2) ? Bukkit.getPlayerExact(a[0]) : null;
        PlayerData d = t == null ? null : plugin.getStorageManager().getPlayerDataFromCache(t.getUniqueId());
        // resetplayer uses a fixed 1, which becomes the level below. a[1] is read only when d is
        // non-null, and that needs two words. For example "level Steve 5" gives n = 5.
        Integer n = reset ? Integer.valueOf(1) : d == null ? null : entero(a[1]);
        // Levels below 1 are refused, but points may be negative, which subtracts them.
        if (d == null || n == null || (sub.equals("level") && n < 1)) { send(s, sub + ".usage"); return; }
        // points adds to the total, while level and resetplayer both set the level, resetplayer to
        // 1.
        if (sub.equals("points")) d.addContractPoints(n);
        else d.setLevel(n);
        if (reset) {
            d.setExperience(0);
            d.setContractPoints(0);
            d.setTotalContractsCompleted(0);
            // Multi-objective progress is cleared while the active ids are still present, because
            // the map is emptied on the next line.
            for (String id : d.getActiveContracts().keySet()) plugin.getMultiObjectiveManager().clear(t.getUniqueId(), id);
            d.getActiveContracts().clear();
            d.getCompletions().clear();
        }
        // points reports the new total; the other two report n.
        send(s, sub + ".done", "player", t.getName(), "value", String.valueOf(sub.equals("points") ? d.getContractPoints() : n));
    }

    private void analytics(CommandSender s, String[] a) {
        List<Map.Entry<String, Integer>> all = new ArrayList<>(plugin.getAnalyticsManager().all().entrySet());
        // Sorted by count, highest first.
        all.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        send(s, all.isEmpty() ? "analytics.empty" : "analytics.header");
        for (Map.Entry<String, Integer> e : all) send(s, "analytics.line", "id", e.getKey(), "count", String.valueOf(e.getValue()));
    }

    private void reload(CommandSender s, String[] a) {
        // Only the config, messages, contracts, codes and the global contract are reloaded here.
        plugin.reloadConfig();
        plugin.getLangManager().reload();
        plugin.getContractManager().loadContracts();
        plugin.getCodeManager().reload();
        plugin.getGlobalContractManager().reload();
        send(s, "reloaded");
    }
}
