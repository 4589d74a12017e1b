// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.persistence;

public interface PersistentDataHolder { PersistentDataContainer getPersistentDataContainer(); }
