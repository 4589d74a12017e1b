// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    String getDisplayName();
    void updateInventory();
    boolean performCommand(String command);
    void chat(String msg);
    int getLevel();
    void setLevel(int level);
}
