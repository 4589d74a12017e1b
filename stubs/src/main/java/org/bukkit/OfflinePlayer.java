// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer {
    boolean isOnline();
    String getName();
    UUID getUniqueId();
    Player getPlayer();
    boolean isOp();
    void setOp(boolean value);
}
