// Stand-in for MythicMobs (not the real plug-in): a spawned mob and its type's internal name.
package io.lumine.mythic.core.mobs;

public class ActiveMob {
    private final String type;

    ActiveMob(String type) { this.type = type; }
    public String getMobType() { return type; }
}
