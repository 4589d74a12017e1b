// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface CommandSender {
    void sendMessage(String message);
    void sendMessage(String... messages);
    String getName();
    Server getServer();
    boolean hasPermission(String name);
    boolean isOp();
    void setOp(boolean value);
    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);
}
