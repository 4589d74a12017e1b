// Stand-in for PlaceholderAPI (not the real plug-in): just the members ContractRPG calls.
package me.clip.placeholderapi;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public final class PlaceholderAPI {
    private static final Pattern PATRON = Pattern.compile("%([^%_]+)_([^%]+)%");

    private PlaceholderAPI() { }

    /** Each %identifier_params% of a registered expansion becomes its value; others stay as written. */
    @SuppressWarnings("unchecked")
    public static String setPlaceholders(OfflinePlayer player, @NotNull String text) {
        Map<String, PlaceholderExpansion> registro;
        try { // the registry is private to the expansion class: no extra public member
            Field f = PlaceholderExpansion.class.getDeclaredField("REGISTRO");
            f.setAccessible(true);
            registro = (Map<String, PlaceholderExpansion>) f.get(null);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        Matcher m = PATRON.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion ex = registro.get(m.group(1).toLowerCase());
            String valor = ex == null ? null : ex.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(valor == null ? m.group() : valor));
        }
        return m.appendTail(out).toString();
    }
}
