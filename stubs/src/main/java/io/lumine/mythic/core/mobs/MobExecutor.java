// Stand-in for MythicMobs (not the real plug-in): the mob types known are those spawned; spawned
// mobs are plain zombies remembered by their UUID.
package io.lumine.mythic.core.mobs;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class MobExecutor {
    private final Set<String> types = new TreeSet<>();
    private final Map<UUID, ActiveMob> active = new ConcurrentHashMap<>();

    public Collection<String> getMobNames() { return types; }
    public Optional<ActiveMob> getActiveMob(UUID uuid) { return Optional.ofNullable(active.get(uuid)); }
    public ActiveMob spawnMob(String mobName, Location location) {
        Entity e = location.getWorld().spawnEntity(location, EntityType.ZOMBIE);
        ActiveMob mob = new ActiveMob(mobName);
        types.add(mobName);
        active.put(e.getUniqueId(), mob);
        return mob;
    }
}
