package com.tellelin.contractrpg.gui;

import com.tellelin.contractrpg.ContractRPG;
import com.tellelin.contractrpg.api.ContractLoreProvider;
import com.tellelin.contractrpg.api.ContractRPGAPI;
import com.tellelin.contractrpg.contracts.Contract;
import com.tellelin.contractrpg.contracts.LootReward;
import com.tellelin.contractrpg.contracts.MissionType;
import com.tellelin.contractrpg.data.PlayerData;
import com.tellelin.contractrpg.util.MessageUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/** Menú de contratos (/contract): 54 huecos, por tipo y luego id; clic para aceptar o entregar. */
public class ContractsMenu implements Listener {

    private final ContractRPG plugin;

    public ContractsMenu(ContractRPG plugin) { this.plugin = plugin; }

    /** Guarda los ids en el orden mostrado: el hueco es el índice. */
    public static class MenuHolder implements InventoryHolder {
        public final List<String> ids = new ArrayList<>();
        @NotNull public Inventory getInventory() { return null; }
    }

    /** DELIVER y DELIVER_MMOITEM avanzan entregando desde el menú. */
    private static boolean esEntrega(Contract c) {
        return c.getMissionType() == MissionType.DELIVER || c.getMissionType() == MissionType.DELIVER_MMOITEM;
    }

    private String t(String key) { return plugin.getLangManager().getMessage("contracts." + key); }

    public void open(Player p) {
        PlayerData d = plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId());
        MenuHolder h = new MenuHolder();
        Inventory inv = Bukkit.createInventory(h, 54, MessageUtils.parse(t("menu.title")));
        List<Contract> lista = new ArrayList<>(plugin.getContractManager().getAllContracts());
        lista.sort(Comparator.comparing(Contract::getContractType).thenComparing(Contract::getId));
        for (Contract c : lista) {
            if (h.ids.size() >= 54) break;
            Integer prog = d == null ? null : d.getActiveContracts().get(c.getId());
            List<String> lore = new ArrayList<>(c.getDescription());
            lore.add(t("menu.mission").replace("%type%", c.getMissionType().name())
                    .replace("%objective%", c.getMissionObjective()).replace("%requirement%", String.valueOf(c.getMissionRequirement())));
            if (prog != null) lore.add(t("menu.progress").replace("%progress%", String.valueOf(prog))
                    .replace("%requirement%", String.valueOf(c.getMissionRequirement())));
            lore.add(t("menu.rarity").replace("%rarity%", plugin.getConfig().getString("rarities." + c.getRarity() + ".display-name", c.getRarity())));
            lore.add(t("menu.level").replace("%level%", String.valueOf(c.getLevelRequirement())));
            if (!c.getDisplayRewards().isEmpty() || !c.getItemRewards().isEmpty()) lore.add(t("menu.rewards"));
            for (String r : c.getDisplayRewards()) lore.add(t("menu.reward-line").replace("%reward%", r));
            for (LootReward r : c.getItemRewards())
                lore.add(t(r.getChance() < 100 ? "menu.item-reward-chance" : "menu.item-reward").replace("%amount%", String.valueOf(r.getAmount()))
                        .replace("%item%", r.friendlyName()).replace("%chance%", BigDecimal.valueOf(r.getChance()).stripTrailingZeros().toPlainString()));
            for (ContractLoreProvider lp : ContractRPGAPI.getLoreProviders()) lore.addAll(lp.lines(p, c));
            lore.add(t(prog == null ? "menu.click-take" : esEntrega(c) ? "menu.click-deliver" : "menu.active"));
            ItemStack it = new ItemStack(prog == null ? Material.PAPER : Material.WRITABLE_BOOK);
            ItemMeta meta = it.getItemMeta();
            meta.setDisplayName(MessageUtils.parse(c.getDisplayName()));
            lore.replaceAll(MessageUtils::parse);
            meta.setLore(lore);
            it.setItemMeta(meta);
            inv.setItem(h.ids.size(), it);
            h.ids.add(c.getId());
        }
        p.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getView().getTopInventory().getHolder() instanceof MenuHolder)) return;
        e.setCancelled(true);
        MenuHolder h = (MenuHolder) e.getView().getTopInventory().getHolder();
        int slot = e.getRawSlot();
        if (slot < 0 || slot >= h.ids.size() || !(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        Contract c = plugin.getContractManager().getContract(h.ids.get(slot));
        PlayerData d = plugin.getStorageManager().getPlayerDataFromCache(p.getUniqueId());
        if (c == null || d == null) return;
        if (!d.getActiveContracts().containsKey(c.getId())) plugin.getProgressManager().take(p, c);
        else if (esEntrega(c))
            plugin.getProgressManager().deliver(p, c);
        else return;
        open(p);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getView().getTopInventory().getHolder() instanceof MenuHolder) e.setCancelled(true);
    }
}
