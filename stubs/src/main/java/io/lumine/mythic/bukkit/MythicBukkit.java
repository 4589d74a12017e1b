// Stand-in for MythicMobs (not the real plug-in): one instance per stand-in server.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.mobs.MobExecutor;
import org.bukkit.Bukkit;
import org.bukkit.Server;

public class MythicBukkit {
    private static MythicBukkit inst;
    private static Server server;
    private final MobExecutor mobs = new MobExecutor();

    private MythicBukkit() { }

    public static synchronized MythicBukkit inst() {
        if (inst == null || server != Bukkit.getServer()) { inst = new MythicBukkit(); server = Bukkit.getServer(); }
        return inst;
    }
    public MobExecutor getMobManager() { return mobs; }
}
