// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Bukkit fires a ServiceRegisterEvent for each registration; this stub adds the provider
        // without one.
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> r : providers)
            if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) best = (RegisteredServiceProvider<T>) r;
        return best;
    }
    public <T> T load(Class<T> service) { RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider(); }
    public synchronized void unregisterAll(Plugin plugin) { providers.removeIf(r -> r.getPlugin() == plugin); }
}
