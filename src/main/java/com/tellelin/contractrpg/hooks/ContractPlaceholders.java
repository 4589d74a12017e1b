package com.tellelin.contractrpg.hooks;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.api.ContractRPGAPI;
import com.tellelin.contractrpg.managers.LeaderboardManager;
import com.tellelin.contractrpg.util.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * %contractrpg_level%, _experience, _points, _completed y
 * %contractrpg_top_&lt;stat&gt;_&lt;posición&gt;_name% / _value. Solo se carga con PlaceholderAPI activo.
 */
public class ContractPlaceholders extends PlaceholderExpansion {

    private final ContractRPG plugin;

    public ContractPlaceholders(ContractRPG plugin) { this.plugin = plugin; }

    @Override public @NotNull String getIdentifier() { return "contractrpg"; }
    @Override public @NotNull String getAuthor() { return "Tellelin"; }
    @Override public @NotNull String getVersion() { return plugin.getDescription().getVersion(); }
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (params.startsWith("top_")) {
            // top_<stat>_<posición>_<name|value>; fuera de rango -> ""
            String[] p = params.split("_");
            if (p.length != 4) return null;
            int pos;
            try { pos = Integer.parseInt(p[2]); } catch (NumberFormatException e) { return ""; }
            LeaderboardManager lb = plugin.getLeaderboardManager();
            Object v = p[3].equals("name") ? lb.getName(p[1], pos) : p[3].equals("value") ? lb.getValue(p[1], pos) : null;
            return v == null ? "" : v.toString();
        }
        UUID id = player == null ? null : player.getUniqueId();
        return switch (params) {
            case "level" -> String.valueOf(ContractRPGAPI.getLevel(id));
            case "experience" -> String.valueOf(ContractRPGAPI.getExperience(id));
            case "points" -> String.valueOf(ContractRPGAPI.getContractPoints(id));
            case "completed" -> String.valueOf(ContractRPGAPI.getTotalCompleted(id));
            default -> null;
        };
    }

    /** {@code /contract placeholders}: cada placeholder con el valor del que lo pide (la consola, sin jugador). */
    public static void listar(CommandSender sender, ContractRPG plugin) {
        List<String> nombres = new ArrayList<>(List.of("level", "experience", "points", "completed"));
        for (String s : LeaderboardManager.STATS) { nombres.add("top_" + s + "_1_name"); nombres.add("top_" + s + "_1_value"); }
        OfflinePlayer quien = sender instanceof OfflinePlayer o ? o : null;
        MessageUtils.sendMessage(sender, plugin.getLangManager().getMessage("placeholders.header"));
        for (String n : nombres) {
            String ph = "%contractrpg_" + n + "%";
            MessageUtils.sendMessage(sender, plugin.getLangManager().getMessage("placeholders.line")
                    .replace("%placeholder%", ph).replace("%value%", PlaceholderAPI.setPlaceholders(quien, ph)));
        }
    }
}
