// Stand-in economy (not a real Vault provider): balances kept in memory, every account starts at 0.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override public boolean isEnabled() { return true; }
    @Override public String getName() { return "StandInEconomy"; }
    @Override public String format(double amount) { return String.format(Locale.ROOT, "%.2f $", amount); }
    @Override public boolean has(OfflinePlayer p, double amount) { return getBalance(p) >= amount; }
    @Override public double getBalance(OfflinePlayer p) { return balances.getOrDefault(p.getUniqueId(), 0.0); }
    @Override public EconomyResponse withdrawPlayer(OfflinePlayer p, double amount) {
        if (amount < 0) return fail(p, amount, "Cannot withdraw negative funds");
        if (!has(p, amount)) return fail(p, amount, "Insufficient funds");
        return change(p, -amount);
    }
    @Override public EconomyResponse depositPlayer(OfflinePlayer p, double amount) {
        return amount < 0 ? fail(p, amount, "Cannot deposit negative funds") : change(p, amount);
    }

    private EconomyResponse change(OfflinePlayer p, double delta) {
        double b = balances.merge(p.getUniqueId(), delta, Double::sum);
        return new EconomyResponse(Math.abs(delta), b, ResponseType.SUCCESS, null);
    }
    private EconomyResponse fail(OfflinePlayer p, double amount, String why) {
        return new EconomyResponse(amount, getBalance(p), ResponseType.FAILURE, why);
    }
}
