// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * Unlike Bukkit, registering the same listener twice adds it again instead of throwing
 * IllegalStateException, and the list is re-sorted by priority on each call rather than cached.
 */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();
    public HandlerList() { synchronized (ALL) { ALL.add(this); } }
    public synchronized void register(RegisteredListener l) { handlers.add(l); }
    public synchronized void unregister(Plugin plugin) { handlers.removeIf(l -> l.getPlugin() == plugin); }
    public synchronized void unregister(Listener listener) { handlers.removeIf(l -> l.getListener() == listener); }
    public synchronized RegisteredListener[] getRegisteredListeners() {
        List<RegisteredListener> s = new ArrayList<>(handlers);
        s.sort(Comparator.comparing(RegisteredListener::getPriority));
        return s.toArray(new RegisteredListener[0]);
    }
    public static void unregisterAll(Plugin plugin) { for (HandlerList h : lists()) h.unregister(plugin); }
    public static void unregisterAll(Listener listener) { for (HandlerList h : lists()) h.unregister(listener); }
    private static List<HandlerList> lists() { synchronized (ALL) { return new ArrayList<>(ALL); } }
}
