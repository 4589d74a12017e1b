package com.tellelin.contractrpg.util;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/** MiniMessage text to the legacy section text that chat, item names and lore take. */
public final class MessageUtils {

    private MessageUtils() { }

    public static String parse(String text) {
        if (text == null) return "";
        return LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(text));
    }

    public static void sendMessage(CommandSender sender, String text) {
        sender.sendMessage(parse(text));
    }
}
