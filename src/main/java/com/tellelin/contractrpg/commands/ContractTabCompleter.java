/*
 * Suggests completions for the plugin's main command based on how many arguments have been typed.
 * The first argument offers the subcommands from SUBS that the sender is allowed to use. Later
 * arguments branch on the lowercased subcommand and offer market actions, material names, open
 * order ids, global actions, online player names or hints such as "<amount>". Suggestion lists go
 * through filtrar, which keeps entries that start with the typed text, ignoring case; the
 * placeholder hints are returned without filtering.
 */
package com.tellelin.contractrpg.commands;

import com.tellelin.contractrpg.ContractRPG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ContractTabCompleter implements TabCompleter {

    private final ContractRPG plugin;

    public ContractTabCompleter(ContractRPG plugin) { this.plugin = plugin; }

    /** Subcomando + permiso requerido (null = cualquiera). */
    static final String[][] SUBS = {
            {"help", null}, {"shop", "contractrpg.shop.open"}, {"market", null}, {"party", null},
            {"profile", null}, {"redeem", null}, {"suggest", null}, {"stats", null},
            {"top", null}, {"global", null}, {"version", null},
            {"booster", "contractrpg.admin"}, {"create", "contractrpg.admin"}, {"edit", "contractrpg.admin"},
            {"points", "contractrpg.admin"}, {"level", "contractrpg.admin"}, {"resetplayer", "contractrpg.admin"},
            {"analytics", "contractrpg.admin"}, {"suggestions", "contractrpg.admin"},
            {"shopedit", "contractrpg.admin.shopedit"}, {"reload", "contractrpg.reload"},
            {"reset", "contractrpg.admin.reset"}, {"placeholders", "contractrpg.command.placeholder"}
    };

    /**
     * Second-argument actions for the market branch; only the English forms are suggested,
     * although "crear", "cumplir" and "cancelar" are also recognised below.
     */
    private static final List<String> MARKET = Arrays.asList("create", "fulfill", "cancel", "claim", "mine");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) return Collections.emptyList();
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            // A null permission makes the subcommand visible to everyone; otherwise the sender
            // must hold that node, so a sender without contractrpg.admin never sees "create" or
            // "points".
            for (String[] s : SUBS) if (s[1] == null || sender.hasPermission(s[1])) out.add(s[0]);
            return filtrar(out, args[0]);
        }
        String sub = args[0].toLowerCase();
        // "mercado" and "encargos" reach this branch too, even though only "market" is offered as
        // a first-argument suggestion.
        if (sub.equals("market") || sub.equals("mercado") || sub.equals("encargos")) {
            if (args.length == 2) return filtrar(MARKET, args[1]);
            if (args.length == 3 && esCrear(args[1])) {
                List<String> out = new ArrayList<>();
                out.add("hand");
                // Sugerir nombres de material si va escribiendo
                if (args[2].length() >= 2) {
                    // Enum names are uppercase, so the prefix is uppercased here; filtrar then
                    // lowercases both sides, so the match still holds.
                    String pref = args[2].toUpperCase();
                    for (Material m : Material.values()) {
                        if (m.isItem() && m.name().startsWith(pref)) out.add(m.name());
                        // The check runs after each add, so the list stops at 61 entries: "hand"
                        // plus 60 materials.
                        if (out.size() > 60) break;
                    }
                }
                return filtrar(out, args[2]);
            }
            // Placeholder hints skip filtrar, so they show no matter what has been typed.
            if (args.length == 4 && esCrear(args[1])) return Collections.singletonList("<amount>");
            if (args.length == 5 && esCrear(args[1])) return Collections.singletonList("<price>");
            if (args.length == 3 && (args[1].equalsIgnoreCase("fulfill") || args[1].equalsIgnoreCase("cumplir")
                    || args[1].equalsIgnoreCase("cancel") || args[1].equalsIgnoreCase("cancelar"))) {
                List<String> ids = new ArrayList<>();
                // Order ids are read from the market manager on every completion request.
                plugin.getMarketManager().openOrders().forEach(o -> ids.add(o.id));
                return filtrar(ids, args[2]);
            }
            return Collections.emptyList();
        }
        // This needs contractrpg.admin.reset, not contractrpg.admin.
        if (sub.equals("global") && args.length == 2 && sender.hasPermission("contractrpg.admin.reset"))
            return filtrar(Arrays.asList("next", "reset"), args[1]);
        if (args.length == 2 && sender.hasPermission("contractrpg.admin")
                && (sub.equals("points") || sub.equals("puntos") || sub.equals("level")
                || sub.equals("nivel") || sub.equals("resetplayer"))) {
            List<String> nombres = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) nombres.add(p.getName());
            return filtrar(nombres, args[1]);
        }
        // "resetplayer" gets player names at the second argument but no amount hint at the third.
        if (args.length == 3 && sender.hasPermission("contractrpg.admin")
                && (sub.equals("points") || sub.equals("puntos") || sub.equals("level") || sub.equals("nivel")))
            return Collections.singletonList("<amount>");
        return Collections.emptyList();
    }

    private boolean esCrear(String s) { return s.equalsIgnoreCase("create") || s.equalsIgnoreCase("crear"); }

    private List<String> filtrar(List<String> opciones, String escrito) {
        // For null or empty input, the given list object itself is returned rather than a new
        // list.
        if (escrito == null || escrito.isEmpty()) return opciones;
        String p = escrito.toLowerCase();
        List<String> out = new ArrayList<>();
        for (String o : opciones) if (o.toLowerCase().startsWith(p)) out.add(o);
        return out;
    }
}
