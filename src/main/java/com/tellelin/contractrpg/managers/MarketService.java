/*
 * Runs the buy-order market against the economy hook and MarketManager. Creating an order
 * withdraws the full price up front. Fulfilling it pays a seller per unit and lowers the order's
 * escrow, then queues the bought items as claims for the creator. Cancelling refunds whatever
 * escrow is left, and claim hands the queued items to the creator. Every entry point checks its
 * inputs, sends a language message and returns early on failure, so money and items move only
 * after all of its checks pass.
 */
package com.tellelin.contractrpg.managers;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.util.MessageUtils;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Game-facing market flows: create, fulfill, cancel and claim buy orders. Money and
 * item movement are handled here so the escrow and stock accounting stay
 * consistent.
 */
public class MarketService {

    private final ContractRPG plugin;

    public MarketService(ContractRPG plugin) {
        this.plugin = plugin;
    }

    private String langMessage(String key) {
        return plugin.getLangManager().getMessage(key);
    }

    private void sendKey(Player player, String key) {
        MessageUtils.sendMessage(player, langMessage(key));
    }

    /**
     * Returns false and tells the player when the hook is missing or disabled. Callers then return
     * at once, so no economy call is ever made on a null hook.
     */
    private boolean economyReady(Player player) {
        if (plugin.getEconomyHook() == null || !plugin.getEconomyHook().isEnabled()) {
            sendKey(player, "market.no-economy");
            return false;
        }
        return true;
    }

    // ---------- Buy orders ----------

    public void createFromHand(Player creator, int amount, double totalPrice) {
        // The held stack itself becomes the order's template.
        ItemStack hand = creator.getInventory().getItemInMainHand();
        if (hand == null || hand.getType() == Material.AIR) {
            sendKey(creator, "market.empty-hand");
            return;
        }
        create(creator, hand, amount, totalPrice);
    }

    /**
     * The name is trimmed and upper-cased before lookup, so " diamond " resolves to DIAMOND.
     * Materials for which isItem is false are rejected.
     */
    public void create(Player creator, String matName, int amount, double totalPrice) {
        Material mat = matchMaterial(matName);
        if (mat == null || !mat.isItem()) {
            MessageUtils.sendMessage(creator, langMessage("market.bad-material")
                    .replace("%material%", String.valueOf(matName)));
            return;
        }
        create(creator, new ItemStack(mat), amount, totalPrice);
    }

    /** The order buys items matching this template stack. */
    public void create(Player creator, ItemStack template, int amount, double totalPrice) {
        if (!economyReady(creator)) return;
        if (template == null || template.getType() == Material.AIR) {
            sendKey(creator, "market.empty-hand");
            return;
        }
        // Zero or negative amounts or prices are refused before any money moves.
        if (amount <= 0 || totalPrice <= 0) {
            sendKey(creator, "market.bad-values");
            return;
        }

        // The cap defaults to 5 and is compared with the creator's current orders from ordersOf.
        // With a max of 5, a sixth order is refused.
        int max = plugin.getConfig().getInt("market.max-open-orders", 5);
        int mine = plugin.getMarketManager().ordersOf(creator.getUniqueId()).size();
        if (mine >= max) {
            MessageUtils.sendMessage(creator, langMessage("market.too-many")
                    .replace("%max%", String.valueOf(max)));
            return;
        }
        // The balance check comes first so the message can show the formatted price. The withdraw
        // result is still checked, because the withdrawal itself can fail.
        if (!plugin.getEconomyHook().has(creator, totalPrice)) {
            MessageUtils.sendMessage(creator, langMessage("market.no-funds")
                    .replace("%price%", plugin.getEconomyHook().format(totalPrice)));
            return;
        }
        if (!plugin.getEconomyHook().withdraw(creator, totalPrice)) {
            sendKey(creator, "market.no-funds-generic");
            return;
        }

        // The order is created only after the withdrawal succeeds, so each order is backed by
        // money already taken from the creator.
        MarketManager.Order order = plugin.getMarketManager()
                .create(creator.getUniqueId(), creator.getName(), template, amount, totalPrice);
        MessageUtils.sendMessage(creator, langMessage("market.created")
                .replace("%amount%", String.valueOf(amount))
                .replace("%material%", order.displayName())
                .replace("%price%", plugin.getEconomyHook().format(totalPrice))
                .replace("%id%", order.id));
    }

    public void fulfill(Player fulfiller, String orderId) {
        if (!economyReady(fulfiller)) return;
        MarketManager.Order order = plugin.getMarketManager().get(orderId);
        // An order with nothing remaining is reported the same as a missing one.
        if (order == null || order.remaining <= 0) {
            sendKey(fulfiller, "market.not-found");
            return;
        }
        // Creators cannot sell into their own order.
        if (order.creator.equals(fulfiller.getUniqueId())) {
            sendKey(fulfiller, "market.own-order");
            return;
        }

        int have = countItems(fulfiller, order);
        if (have <= 0) {
            MessageUtils.sendMessage(fulfiller, langMessage("market.no-items")
                    .replace("%material%", order.displayName()));
            return;
        }
        // The sale is capped by what the order still wants. With unitPrice 2.5, 40 items held and
        // 25 remaining, give is 25 and pay is 62.5.
        int give = Math.min(have, order.remaining);
        double pay = order.unitPrice * give;

        // The seller is paid before the items are taken. If the deposit fails, the method returns
        // with the inventory and the order unchanged.
        if (!plugin.getEconomyHook().deposit(fulfiller, pay)) {
            sendKey(fulfiller, "market.no-funds-generic");
            return;
        }
        removeItems(fulfiller, order, give);

        // Remaining and escrow drop by exactly what was bought and paid. The items go into the
        // creator's claim queue, so the creator collects them later through claim.
        order.remaining -= give;
        order.escrow -= pay;
        plugin.getMarketManager().addClaim(order.creator, order.item, give);

        boolean done = order.remaining <= 0;
        if (done) {
            // Return any leftover escrow to the creator.
            if (order.escrow > 0.0001) {
                plugin.getEconomyHook().deposit(order.creator, order.escrow);
            }
            plugin.getMarketManager().remove(order.id);
        } else {
            // A partly filled order stays open and is saved with its new remaining count and
            // escrow.
            plugin.getMarketManager().save();
        }

        MessageUtils.sendMessage(fulfiller, langMessage("market.fulfilled")
                .replace("%amount%", String.valueOf(give))
                .replace("%material%", order.displayName())
                .replace("%pay%", plugin.getEconomyHook().format(pay)));

        // Only an online creator gets the sale notice.
        Player creator = Bukkit.getPlayer(order.creator);
        if (creator != null) {
            MessageUtils.sendMessage(creator, langMessage("market.creator-notify")
                    .replace("%player%", fulfiller.getName())
                    .replace("%amount%", String.valueOf(give))
                    .replace("%material%", order.displayName()));
        }
    }

    public void cancel(Player who, String orderId) {
        if (!economyReady(who)) return;
        MarketManager.Order order = plugin.getMarketManager().get(orderId);
        if (order == null) {
            sendKey(who, "market.not-found");
            return;
        }
        // Owners can cancel their own orders, and holders of contractrpg.admin can cancel any
        // order.
        if (!order.creator.equals(who.getUniqueId()) && !who.hasPermission("contractrpg.admin")) {
            sendKey(who, "market.not-owner");
            return;
        }
        // The economy is ready here, so the escrow is refunded before the order is removed.
        if (order.escrow > 0.0001) {
            plugin.getEconomyHook().deposit(order.creator, order.escrow);
        }
        plugin.getMarketManager().remove(order.id);
        // The refund shown is read from order.escrow after removal; the field still holds the
        // amount that was deposited.
        MessageUtils.sendMessage(who, langMessage("market.cancelled")
                .replace("%refund%", plugin.getEconomyHook().format(order.escrow)));
    }

    public void claim(Player creator) {
        // Every queued claim is delivered in full, and then the whole queue is cleared. The total
        // shown is the sum of the claim counts.
        List<MarketManager.Claim> claims = plugin.getMarketManager().getClaims(creator.getUniqueId());
        if (claims.isEmpty()) {
            sendKey(creator, "market.nothing-to-claim");
            return;
        }
        int total = 0;
        for (MarketManager.Claim claim : claims) {
            total += claim.count;
            giveItems(creator, claim.item, claim.count);
        }
        plugin.getMarketManager().clearClaims(creator.getUniqueId());
        MessageUtils.sendMessage(creator, langMessage("market.claimed")
                .replace("%amount%", String.valueOf(total)));
    }

    // ---------- Item helpers ----------

    private Material matchMaterial(String name) {
        // Returns null for a null name or for a name that is not a Material constant.
        if (name == null) return null;
        try {
            return Material.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Adds up matching stacks in the inventory's storage contents only.
     */
    private int countItems(Player player, MarketManager.Order order) {
        int n = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (order.matches(item)) n += item.getAmount();
        }
        return n;
    }

    /**
     * Walks the storage slots in order, taking from each matching stack until the amount is
     * removed. For 70 with two stacks of 64, the first slot is emptied and the second is left with
     * 58. The edited array is written back with setStorageContents so the emptied slots take
     * effect.
     */
    private void removeItems(Player player, MarketManager.Order order, int amount) {
        int left = amount;
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (int i = 0; i < contents.length && left > 0; i++) {
            ItemStack item = contents[i];
            if (!order.matches(item)) continue;
            int take = Math.min(left, item.getAmount());
            if (item.getAmount() - take <= 0) {
                contents[i] = null;
            } else {
                item.setAmount(item.getAmount() - take);
            }
            left -= take;
        }
        player.getInventory().setStorageContents(contents);
        player.updateInventory();
    }

    private void giveItems(Player player, ItemStack template, int amount) {
        // Splits the delivery into stacks no larger than the item's max stack size, and at least
        // 1. For 130 with a max of 64, that is 64, 64 and 2. Anything addItem cannot fit is
        // dropped at the player's location.
        int perStack = Math.max(1, template.getMaxStackSize());
        int left = amount;
        while (left > 0) {
            int stack = Math.min(left, perStack);
            ItemStack delivery = template.clone();
            delivery.setAmount(stack);
            Map<Integer, ItemStack> overflow = player.getInventory().addItem(delivery);
            for (ItemStack drop : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
            left -= stack;
        }
    }
}
