/*
 * redeem looks the code up in codes.yml, refuses a player who already used a once-per-player code,
 * then refuses when the global use count has reached max-uses. It then runs the code's commands
 * from the console, increments the count and saves redeemed.yml. reload() rereads both files from
 * disk.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Promo-code redemption. Codes are defined in codes.yml; which players already
 * redeemed what is stored in redeemed.yml. Each code has its own rules
 * (max-uses, once-per-player, commands).
 */
public class CodeManager {

    private final ContractRPG plugin;
    private File codesFile;
    private File redeemedFile;
    private YamlConfiguration codes;
    private YamlConfiguration redeemed;

    /**
     * INVALID means no such code, ALREADY means this player already redeemed it, and MAXED means
     * the global use limit has been reached.
     */
    public enum Result { OK, INVALID, ALREADY, MAXED }

    public CodeManager(ContractRPG plugin) {
        this.plugin = plugin;
        codesFile = new File(plugin.getDataFolder(), "codes.yml");
        // Copies the bundled default only when the file is missing, never overwriting edits.
        if (!codesFile.exists()) plugin.saveResource("codes.yml", false);
        codes = YamlConfiguration.loadConfiguration(codesFile);
        redeemedFile = new File(plugin.getDataFolder(), "redeemed.yml");
        redeemed = YamlConfiguration.loadConfiguration(redeemedFile);
    }

    public void reload() {
        codes = YamlConfiguration.loadConfiguration(codesFile);
        redeemed = YamlConfiguration.loadConfiguration(redeemedFile);
    }

    public Result redeem(Player p, String rawCode) {
        // The input is upper-cased, so "summer" looks up the key SUMMER.
        String code = rawCode.toUpperCase();
        String base = "codes." + code;
        if (!codes.isConfigurationSection(base)) return Result.INVALID;

        // The default -1 means unlimited uses, while 0 refuses every redemption.
        int maxUses = codes.getInt(base + ".max-uses", -1);
        boolean once = codes.getBoolean(base + ".once-per-player", true);
        String uid = p.getUniqueId().toString();

        int uses = redeemed.getInt("codes." + code + ".uses", 0);
        List<String> by = redeemed.getStringList("codes." + code + ".used-by");

        if (once && by.contains(uid)) return Result.ALREADY;
        if (maxUses >= 0 && uses >= maxUses) return Result.MAXED;

        // The commands run before the counter is saved, so if saving fails they have already run,
        // and only the in-memory count is updated.
        for (String cmd : codes.getStringList(base + ".commands")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    cmd.replace("%player%", p.getName()));
        }

        redeemed.set("codes." + code + ".uses", uses + 1);
        // When once-per-player is false, player ids are not recorded, only the total.
        if (once) {
            by.add(uid);
            redeemed.set("codes." + code + ".used-by", by);
        }
        try { redeemed.save(redeemedFile); }
        catch (IOException e) { plugin.getLogger().warning("Could not save redeemed.yml: " + e.getMessage()); }
        return Result.OK;
    }
}
