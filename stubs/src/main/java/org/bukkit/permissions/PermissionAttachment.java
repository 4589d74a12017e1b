// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Plugin plugin;
    private final Map<String, Boolean> perms = new LinkedHashMap<>();
    public PermissionAttachment(Plugin plugin) { this.plugin = plugin; }
    public Plugin getPlugin() { return plugin; }
    public Map<String, Boolean> getPermissions() { return perms; }
    public void setPermission(String name, boolean value) { perms.put(name.toLowerCase(), value); }
}
