package com.tellelin.contractrpg.data;

import com.tellelin.contractrpg.ContractRPG;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Players' data in SQLite (data.db in the data folder). Online players are kept in a cache:
 * loaded on join, saved on quit and on disable.
 */
public class StorageManager {

    /** Stat key (LeaderboardManager.STATS) -> column. */
    private static final Map<String, String> COLUMNAS = Map.of("level", "level", "points", "points", "completed", "completed");

    private final ContractRPG plugin;
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();
    private Connection connection;

    public StorageManager(ContractRPG plugin) {
        this.plugin = plugin;
        try {
            plugin.getDataFolder().mkdirs();
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "data.db").getAbsolutePath());
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE IF NOT EXISTS players (uuid TEXT PRIMARY KEY, level INTEGER NOT NULL,"
                        + " experience INTEGER NOT NULL, points INTEGER NOT NULL, completed INTEGER NOT NULL)");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS active_contracts (uuid TEXT NOT NULL, contract_id TEXT NOT NULL,"
                        + " progress INTEGER NOT NULL, PRIMARY KEY (uuid, contract_id))");
                st.executeUpdate("CREATE TABLE IF NOT EXISTS completions (uuid TEXT NOT NULL, contract_id TEXT NOT NULL,"
                        + " time INTEGER NOT NULL, PRIMARY KEY (uuid, contract_id))");
            }
        } catch (ClassNotFoundException | SQLException e) {
            plugin.getLogger().severe("Could not open data.db: " + e.getMessage());
        }
    }

    public PlayerData getPlayerDataFromCache(UUID uuid) { return cache.get(uuid); }

    /** Reads the player's stored data (a new PlayerData when there is none) into the cache. */
    public synchronized PlayerData loadPlayer(UUID uuid) {
        PlayerData d = new PlayerData(uuid);
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT level, experience, points, completed FROM players WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    d.setLevel(rs.getInt(1));
                    d.setExperience(rs.getInt(2));
                    d.setContractPoints(rs.getInt(3));
                    d.setTotalContractsCompleted(rs.getInt(4));
                }
            }
            try (PreparedStatement pa = connection.prepareStatement(
                    "SELECT contract_id, progress FROM active_contracts WHERE uuid = ?")) {
                pa.setString(1, uuid.toString());
                try (ResultSet rs = pa.executeQuery()) {
                    while (rs.next()) d.setContractProgress(rs.getString(1), rs.getInt(2));
                }
            }
            try (PreparedStatement pc = connection.prepareStatement("SELECT contract_id, time FROM completions WHERE uuid = ?")) {
                pc.setString(1, uuid.toString());
                try (ResultSet rs = pc.executeQuery()) {
                    while (rs.next()) d.getCompletions().put(rs.getString(1), rs.getLong(2));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not load player " + uuid + ": " + e.getMessage());
        }
        cache.put(uuid, d);
        return d;
    }

    public synchronized void savePlayer(PlayerData d) {
        String uuid = d.getUuid().toString();
        try {
            connection.setAutoCommit(false);
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT OR REPLACE INTO players (uuid, level, experience, points, completed) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, uuid);
                ps.setInt(2, d.getLevel());
                ps.setInt(3, d.getExperience());
                ps.setInt(4, d.getContractPoints());
                ps.setInt(5, d.getTotalContractsCompleted());
                ps.executeUpdate();
            }
            try (PreparedStatement del = connection.prepareStatement("DELETE FROM active_contracts WHERE uuid = ?")) {
                del.setString(1, uuid);
                del.executeUpdate();
            }
            try (PreparedStatement ins = connection.prepareStatement(
                    "INSERT INTO active_contracts (uuid, contract_id, progress) VALUES (?, ?, ?)")) {
                for (Map.Entry<String, Integer> e : d.getActiveContracts().entrySet()) {
                    ins.setString(1, uuid);
                    ins.setString(2, e.getKey());
                    ins.setInt(3, e.getValue());
                    ins.addBatch();
                }
                ins.executeBatch();
            }
            try (PreparedStatement del = connection.prepareStatement("DELETE FROM completions WHERE uuid = ?")) {
                del.setString(1, uuid);
                del.executeUpdate();
            }
            try (PreparedStatement ins = connection.prepareStatement(
                    "INSERT INTO completions (uuid, contract_id, time) VALUES (?, ?, ?)")) {
                for (Map.Entry<String, Long> e : d.getCompletions().entrySet()) {
                    ins.setString(1, uuid);
                    ins.setString(2, e.getKey());
                    ins.setLong(3, e.getValue());
                    ins.addBatch();
                }
                ins.executeBatch();
            }
            connection.commit();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not save player " + uuid + ": " + e.getMessage());
            try { connection.rollback(); } catch (SQLException ignored) { }
        } finally {
            try { connection.setAutoCommit(true); } catch (SQLException ignored) { }
        }
    }

    /** Saves the player's data and drops it from the cache (on quit). */
    public void unloadPlayer(UUID uuid) {
        PlayerData d = cache.remove(uuid);
        if (d != null) savePlayer(d);
    }

    /** Clears every player's completions, stored and cached (/contract reset). */
    public synchronized void clearCompletions() {
        for (PlayerData d : cache.values()) d.getCompletions().clear();
        try (Statement st = connection.createStatement()) { st.executeUpdate("DELETE FROM completions"); }
        catch (SQLException e) { plugin.getLogger().warning("Could not clear the completions: " + e.getMessage()); }
    }

    public void saveAll() {
        for (PlayerData d : cache.values()) savePlayer(d);
    }

    /** Best first: [uuid, value] for a stat of LeaderboardManager.STATS; empty for an unknown stat. */
    public synchronized List<AbstractMap.SimpleEntry<UUID, Integer>> getTopPlayers(String stat, int limit) {
        List<AbstractMap.SimpleEntry<UUID, Integer>> out = new ArrayList<>();
        String col = COLUMNAS.get(stat);
        if (col == null) return out;
        // Online players' data is written first so the list includes their current values.
        saveAll();
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT uuid, " + col + " FROM players ORDER BY " + col + " DESC LIMIT ?")) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new AbstractMap.SimpleEntry<>(UUID.fromString(rs.getString(1)), rs.getInt(2)));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not read the top " + stat + ": " + e.getMessage());
        }
        return out;
    }

    public synchronized void close() {
        try { if (connection != null) connection.close(); }
        catch (SQLException e) { plugin.getLogger().warning("Could not close data.db: " + e.getMessage()); }
    }
}
