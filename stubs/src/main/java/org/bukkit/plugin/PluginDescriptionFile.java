// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;
    /**
     * Missing name, version or main loads without error here, leaving those getters null, where
     * Bukkit throws InvalidDescriptionException.
     */
    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) { Map<String, Object> m = new Yaml().load(stream); map = m == null ? new LinkedHashMap<>() : m; }
    public PluginDescriptionFile(String name, String version, String mainClass) { map = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", mainClass)); }
    private String s(String k) { Object o = map.get(k); return o == null ? null : o.toString(); }
    public String getName() { return s("name"); }
    public String getVersion() { return s("version"); }
    public String getMain() { return s("main"); }
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = map.get("commands");
        return c instanceof Map ? (Map<String, Map<String, Object>>) c : Map.of();
    }
}
