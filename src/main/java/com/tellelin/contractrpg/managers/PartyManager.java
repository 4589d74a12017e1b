/*
 * Keeps party membership in byPlayer, where each member's UUID maps to the same shared Party
 * object. Invites are held in memory and expire 60 seconds after they are sent. invite makes a
 * party for the inviting player if they have none. accept checks that the invite is still live and
 * that the party has room, then adds the target to both the Party and byPlayer. leave removes a
 * member and disbands the party when the leader leaves or no one is left. Membership changes are
 * written to parties.yml, but invites are never saved.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Lightweight parties. A player belongs to at most one party; the leader owns
 * the membership. State is persisted to parties.yml.
 */
public class PartyManager {

    private final ContractRPG plugin;

    /**
     * The leader is also stored in members, so size counts the leader.
     */
    public static class Party {
        public UUID leader;
        public final LinkedHashSet<UUID> members = new LinkedHashSet<>();

        Party(UUID leader) {
            this.leader = leader;
            members.add(leader);
        }

        public int size() { return members.size(); }
    }

    /**
     * Every member's UUID points to the same Party instance, so a change made through one member
     * is seen through all of them.
     */
    private final Map<UUID, Party> byPlayer = new HashMap<>();
    private final Map<UUID, UUID> invites = new HashMap<>(); // target -> leader
    /**
     * Expiry times are epoch milliseconds, keyed by the invited player.
     */
    private final Map<UUID, Long> inviteExpiry = new HashMap<>();
    private File file;

    public PartyManager(ContractRPG plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces all in-memory membership with the file's contents. Any entry that fails to parse is
     * skipped. The constructor always adds the leader, even when the leader is missing from the
     * saved list.
     */
    public void load() {
        file = new File(plugin.getDataFolder(), "parties.yml");
        byPlayer.clear();
        if (!file.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        for (Map<?, ?> entry : cfg.getMapList("parties")) {
            try {
                UUID leader = UUID.fromString(String.valueOf(entry.get("leader")));
                Party p = new Party(leader);
                Object members = entry.get("members");
                if (members instanceof List) {
                    for (Object o : (List<?>) members) {
                        p.members.add(UUID.fromString(String.valueOf(o)));
                    }
                }
                // Each member, leader included, is mapped to the rebuilt party.
                for (UUID m : p.members) byPlayer.put(m, p);
            } catch (Exception ignored) {
            }
        }
    }

    public void save() {
        if (file == null) file = new File(plugin.getDataFolder(), "parties.yml");
        if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
        YamlConfiguration cfg = new YamlConfiguration();
        List<Map<String, Object>> list = new ArrayList<>();
        // The same Party appears once per member in byPlayer. Party does not override equals, so
        // this set keeps one entry per Party object.
        Set<Party> unique = new LinkedHashSet<>(byPlayer.values());
        for (Party p : unique) {
            if (p.members.isEmpty()) continue;
            Map<String, Object> entry = new HashMap<>();
            entry.put("leader", p.leader.toString());
            List<String> members = new ArrayList<>();
            for (UUID m : p.members) members.add(m.toString());
            entry.put("members", members);
            list.add(entry);
        }
        cfg.set("parties", list);
        try {
            cfg.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save parties.yml: " + e.getMessage());
        }
    }

    public int maxSize() {
        // The size limit is never below 2 and defaults to 4.
        return Math.max(2, plugin.getConfig().getInt("party.max-size", 4));
    }

    public Party getParty(Player player) {
        return byPlayer.get(player.getUniqueId());
    }

    public boolean inParty(Player player) {
        return byPlayer.containsKey(player.getUniqueId());
    }

    public boolean isLeader(Player player) {
        Party p = getParty(player);
        return p != null && player.getUniqueId().equals(p.leader);
    }

    /** Online members of a party (including the leader). If solo, returns just this player. */
    public List<Player> onlineMembers(Player player) {
        List<Player> out = new ArrayList<>();
        Party p = getParty(player);
        if (p == null) {
            out.add(player);
            return out;
        }
        for (UUID m : p.members) {
            Player online = Bukkit.getPlayer(m);
            if (online != null && online.isOnline()) out.add(online);
        }
        return out;
    }

    public void invite(Player leader, Player target) {
        // The inviting player's own party is used, and a one-member party is created and saved if
        // they have none. The inviter therefore counts as in a party even if the invite is never
        // accepted.
        Party p = byPlayer.get(leader.getUniqueId());
        if (p == null) {
            p = new Party(leader.getUniqueId());
            byPlayer.put(leader.getUniqueId(), p);
        }
        invites.put(target.getUniqueId(), leader.getUniqueId());
        // 60_000 ms gives the target one minute to answer.
        inviteExpiry.put(target.getUniqueId(), System.currentTimeMillis() + 60_000L);
        save();
    }

    public UUID pendingInviteLeader(Player target) {
        Long exp = inviteExpiry.get(target.getUniqueId());
        // Expired or missing invites are cleared here when they are checked.
        if (exp == null || System.currentTimeMillis() > exp) {
            invites.remove(target.getUniqueId());
            inviteExpiry.remove(target.getUniqueId());
            return null;
        }
        return invites.get(target.getUniqueId());
    }

    public Party accept(Player target) {
        // The invite is used up whether or not joining succeeds. Joining fails if the invite has
        // expired, the party is gone, or the party is full; with the default max of 4, a party of
        // 4 refuses the target.
        UUID leaderId = pendingInviteLeader(target);
        invites.remove(target.getUniqueId());
        inviteExpiry.remove(target.getUniqueId());
        if (leaderId == null) return null;
        Party p = byPlayer.get(leaderId);
        if (p == null) return null;
        if (p.size() >= maxSize()) return null;
        p.members.add(target.getUniqueId());
        byPlayer.put(target.getUniqueId(), p);
        save();
        return p;
    }

    public void deny(Player target) {
        invites.remove(target.getUniqueId());
        inviteExpiry.remove(target.getUniqueId());
    }

    /** Removes the player from their party. Disbands the party if leader left or it became empty. */
    public Party leave(Player player) {
        // When the party disbands, every remaining member is unmapped and the returned Party is
        // empty. Callers can check its size to tell a disband from a plain departure.
        Party p = byPlayer.remove(player.getUniqueId());
        if (p == null) return null;
        p.members.remove(player.getUniqueId());
        if (player.getUniqueId().equals(p.leader) || p.members.isEmpty()) {
            // disband
            for (UUID m : new ArrayList<>(p.members)) byPlayer.remove(m);
            p.members.clear();
        }
        save();
        return p;
    }
}
