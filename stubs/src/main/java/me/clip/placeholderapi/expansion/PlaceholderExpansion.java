// Stand-in for PlaceholderAPI (not the real plug-in): just the members ContractRPG calls.
package me.clip.placeholderapi.expansion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlaceholderExpansion {
    /** Registered expansions by lower-case identifier (PlaceholderAPI.setPlaceholders reads it). */
    private static final Map<String, PlaceholderExpansion> REGISTRO = new ConcurrentHashMap<>();

    @NotNull public abstract String getIdentifier();
    @NotNull public abstract String getAuthor();
    @NotNull public abstract String getVersion();
    public boolean persist() { return false; }

    @Nullable public String onRequest(OfflinePlayer player, @NotNull String params) { return null; }

    /** Replaces an expansion registered with the same identifier. */
    public boolean register() { REGISTRO.put(getIdentifier().toLowerCase(), this); return true; }
}
