// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Saving flattens sections into nested maps for SnakeYAML, and loading rebuilds sections from
 * nested maps; unlike Bukkit, the only serializable type handled is ItemStack, tagged by its class
 * name under "==", and the indent of 2 and width of 4096 are fixed rather than taken from
 * options().
 */
public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions d = new DumperOptions();
        d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        d.setIndent(2);
        d.setWidth(4096);
        return new Yaml(d);
    }

    @Override public String saveToString() {
        Map<String, Object> m = dump(this);
        return m.isEmpty() ? "" : yaml().dump(m);
    }
    private static Map<String, Object> dump(ConfigurationSection s) {
        Map<String, Object> m = new LinkedHashMap<>();
        s.getValues(false).forEach((k, v) -> m.put(k, out(v)));
        return m;
    }
    private static Object out(Object v) {
        if (v instanceof ConfigurationSection s) return dump(s);
        if (v instanceof ItemStack i) { Map<String, Object> m = new LinkedHashMap<>(); m.put("==", "org.bukkit.inventory.ItemStack"); m.putAll(i.serialize()); return m; }
        if (v instanceof Map<?, ?> mp) { Map<Object, Object> m = new LinkedHashMap<>(); mp.forEach((k, x) -> m.put(k.toString(), out(x))); return m; }
        if (v instanceof Collection<?> c) { List<Object> l = new ArrayList<>(); for (Object o : c) l.add(out(o)); return l; }
        return v;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object o;
        try { o = yaml().load(contents); } catch (RuntimeException e) { throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e); }
        map.clear();
        if (o == null) return;
        if (!(o instanceof Map<?, ?> m)) throw new InvalidConfigurationException("Top level is not a Map.", null);
        fill(this, m);
    }
    private static void fill(ConfigurationSection s, Map<?, ?> m) {
        m.forEach((k, v) -> {
            if (v instanceof Map<?, ?> sub && !sub.containsKey("==")) fill(s.createSection(String.valueOf(k)), sub);
            else s.set(String.valueOf(k), in(v));
        });
    }
    @SuppressWarnings("unchecked")
    private static Object in(Object v) {
        if (v instanceof Map<?, ?> mp) {
            Map<String, Object> m = new LinkedHashMap<>();
            mp.forEach((k, x) -> m.put(String.valueOf(k), in(x)));
            // Maps carrying any other "==" value stay plain maps here, where Bukkit would
            // deserialize the registered type.
            return "org.bukkit.inventory.ItemStack".equals(m.get("==")) ? ItemStack.deserialize(m) : m;
        }
        if (v instanceof List<?> l) { List<Object> out = new ArrayList<>(); for (Object o : l) out.add(in(o)); return out; }
        return v;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration c = new YamlConfiguration();
        if (!file.exists()) return c;
        try { c.load(file); } catch (IOException | InvalidConfigurationException e) { Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e); }
        return c;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        try { c.load(reader); } catch (IOException | InvalidConfigurationException e) { Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", e); }
        return c;
    }
}
