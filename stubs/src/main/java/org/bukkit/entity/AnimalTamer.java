// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();
    UUID getUniqueId();
}
