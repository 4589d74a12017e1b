// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package standin;

import java.util.*;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** The stand-in's persistent data: values kept in memory (arrays copied). */
public class StandInPDC implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> map = new LinkedHashMap<>();
    private static Object copy(Object v) { return v instanceof int[] a ? a.clone() : v; }
    /**
     * This stub stores the complex value as given, while Bukkit converts it with the type's
     * toPrimitive on set and back with fromPrimitive on get, so a custom type's conversions never
     * run here.
     */
    @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { map.put(key, copy(Objects.requireNonNull(value))); }
    @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(map.get(key)); }
    @Override public boolean has(NamespacedKey key) { return map.containsKey(key); }
    @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = map.get(key);
        if (v != null && !type.getComplexType().isInstance(v)) throw new IllegalArgumentException("The found tag is not of type " + type.getComplexType());
        return type.getComplexType().cast(copy(v));
    }
    @Override public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C def) { C v = get(key, type); return v != null ? v : def; }
    @Override public Set<NamespacedKey> getKeys() { return new LinkedHashSet<>(map.keySet()); }
    @Override public void remove(NamespacedKey key) { map.remove(key); }
    @Override public boolean isEmpty() { return map.isEmpty(); }
    /** A copy of this container (item meta clones carry it). */
    public StandInPDC copy() { StandInPDC c = new StandInPDC(); map.forEach((k, v) -> c.map.put(k, copy(v))); return c; }
    @Override public boolean equals(Object o) {
        if (!(o instanceof StandInPDC p) || !p.map.keySet().equals(map.keySet())) return false;
        for (NamespacedKey k : map.keySet()) if (!Objects.deepEquals(map.get(k), p.map.get(k))) return false;
        return true;
    }
    @Override public int hashCode() { return map.keySet().hashCode(); }
}
