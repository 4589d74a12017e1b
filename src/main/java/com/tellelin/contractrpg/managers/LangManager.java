package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

/** Messages from messages.yml; the bundled copy fills the keys missing from the server's file. */
public class LangManager {

    private final ContractRPG plugin;
    private YamlConfiguration messages;

    public LangManager(ContractRPG plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
        InputStream bundled = plugin.getResource("messages.yml");
        if (bundled != null) {
            messages.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    /** The text as written, or the key itself when it is unknown. */
    public String getMessage(String key) {
        return messages.isString(key) ? messages.getString(key) : key;
    }
}
