// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.configuration;

import java.util.*;
import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path, fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration c)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        root = c; parent = null; path = fullPath = "";
    }
    protected MemorySection(ConfigurationSection parent, String path) {
        this.parent = parent; this.path = path; root = parent.getRoot();
        fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    @Override public String getCurrentPath() { return fullPath; }
    @Override public String getName() { return path; }
    @Override public Configuration getRoot() { return root; }
    @Override public ConfigurationSection getParent() { return parent; }
    @Override public ConfigurationSection getDefaultSection() {
        Configuration d = root.getDefaults();
        return d == null ? null : fullPath.isEmpty() ? d : d.getConfigurationSection(fullPath);
    }

    @Override public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }
    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        ConfigurationSection d = getDefaultSection();
        if (d != null && root.options().copyDefaults()) out.putAll(d.getValues(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection s)
                for (Map.Entry<String, Object> c : s.getValues(true).entrySet()) out.put(e.getKey() + "." + c.getKey(), c.getValue());
        }
        return out;
    }

    private MemorySection sectionFor(String p, boolean create) {
        MemorySection s = this;
        // Always splits on '.'; Paper uses the root's configurable path separator.
        String[] k = p.split("\\.");
        for (int i = 0; i < k.length - 1; i++) {
            Object o = s.map.get(k[i]);
            if (!(o instanceof MemorySection)) { if (!create) return null; o = new MemorySection(s, k[i]); s.map.put(k[i], o); }
            s = (MemorySection) o;
        }
        return s;
    }
    private static String last(String p) { return p.substring(p.lastIndexOf('.') + 1); }

    @Override public boolean contains(String p) { return get(p) != null; }
    /**
     * Looks only in this tree and ignores copyDefaults; Paper answers from the defaults too when
     * copyDefaults is on.
     */
    @Override public boolean isSet(String p) { MemorySection s = sectionFor(p, false); return s != null && s.map.get(last(p)) != null; }
    @Override public Object get(String p) {
        if (p.isEmpty()) return this;
        MemorySection s = sectionFor(p, false);
        Object v = s == null ? null : s.map.get(last(p));
        if (v != null) return v;
        Configuration d = root.getDefaults();
        return d == null || d == root ? null : d.get(fullPath.isEmpty() ? p : fullPath + "." + p);
    }
    @Override public Object get(String p, Object def) { Object v = get(p); return v == null ? def : v; }
    @Override public void set(String p, Object value) {
        MemorySection s = sectionFor(p, value != null);
        if (s == null) return;
        if (value == null) s.map.remove(last(p)); else s.map.put(last(p), value);
    }
    @Override public ConfigurationSection createSection(String p) {
        MemorySection s = sectionFor(p, true), n = new MemorySection(s, last(p));
        s.map.put(last(p), n);
        return n;
    }
    @Override public ConfigurationSection createSection(String p, Map<?, ?> m) {
        ConfigurationSection s = createSection(p);
        m.forEach((k, v) -> { if (v instanceof Map<?, ?> sub) s.createSection(k.toString(), sub); else s.set(k.toString(), v); });
        return s;
    }

    @Override public String getString(String p) { return getString(p, null); }
    /**
     * A section here yields def, whereas Paper returns the section's toString for any non-null
     * value.
     */
    @Override public String getString(String p, String def) { Object v = get(p, def); return v != null && !(v instanceof ConfigurationSection) ? v.toString() : def; }
    @Override public boolean isString(String p) { return get(p) instanceof String; }
    @Override public int getInt(String p) { return getInt(p, 0); }
    @Override public int getInt(String p, int def) { return get(p) instanceof Number n ? n.intValue() : def; }
    @Override public boolean isInt(String p) { return get(p) instanceof Integer; }
    @Override public long getLong(String p) { return getLong(p, 0); }
    @Override public long getLong(String p, long def) { return get(p) instanceof Number n ? n.longValue() : def; }
    /**
     * Also true for an Integer; Paper's isLong accepts only a Long.
     */
    @Override public boolean isLong(String p) { return get(p) instanceof Long || get(p) instanceof Integer; }
    @Override public double getDouble(String p) { return getDouble(p, 0); }
    @Override public double getDouble(String p, double def) { return get(p) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean isDouble(String p) { return get(p) instanceof Double; }
    @Override public boolean getBoolean(String p) { return getBoolean(p, false); }
    @Override public boolean getBoolean(String p, boolean def) { return get(p) instanceof Boolean b ? b : def; }
    @Override public boolean isBoolean(String p) { return get(p) instanceof Boolean; }
    @Override public List<?> getList(String p) { return getList(p, null); }
    @Override public List<?> getList(String p, List<?> def) { return get(p) instanceof List<?> l ? l : def; }
    @Override public boolean isList(String p) { return get(p) instanceof List; }
    @Override public List<String> getStringList(String p) {
        List<String> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p))
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(o.toString());
        return out;
    }
    /**
     * Characters are skipped here; Paper adds a Character as its int code.
     */
    @Override public List<Integer> getIntegerList(String p) {
        List<Integer> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p)) {
            if (o instanceof Number n) out.add(n.intValue());
            else if (o instanceof String s) try { out.add(Integer.valueOf(s.trim())); } catch (NumberFormatException ignored) { }
        }
        return out;
    }
    /**
     * Also turns sections into maps; Paper's getMapList keeps only Map entries.
     */
    @Override public List<Map<?, ?>> getMapList(String p) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (getList(p) != null) for (Object o : getList(p)) {
            if (o instanceof Map<?, ?> m) out.add(m);
            else if (o instanceof ConfigurationSection s) out.add(s.getValues(false));
        }
        return out;
    }
    @Override public ItemStack getItemStack(String p) { return getItemStack(p, null); }
    @Override public ItemStack getItemStack(String p, ItemStack def) { return get(p) instanceof ItemStack s ? s : def; }
    @Override public boolean isItemStack(String p) { return get(p) instanceof ItemStack; }
    @Override public ConfigurationSection getConfigurationSection(String p) { return get(p) instanceof ConfigurationSection s ? s : null; }
    @Override public boolean isConfigurationSection(String p) { return get(p) instanceof ConfigurationSection; }
    @Override public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
