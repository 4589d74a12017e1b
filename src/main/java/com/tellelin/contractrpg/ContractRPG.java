/*
 * Starts and stops the plugin. onEnable writes the default config, builds every manager in a fixed
 * order and starts the global-contract and leaderboard schedulers. It then loads parties,
 * registers the listeners and the /contract command, and loads data for players already online.
 * onDisable stops the schedulers, saves each manager's state, saves and closes storage, then
 * cancels the remaining tasks. The join and quit handlers keep the storage cache and the global
 * contract's player set in step, and the getters hand each manager to the classes that receive
 * this plugin.
 */
package com.tellelin.contractrpg;

import com.tellelin.contractrpg.api.ContractRPGAPI;
import com.tellelin.contractrpg.commands.ContractCommand;
import com.tellelin.contractrpg.commands.ContractTabCompleter;
import com.tellelin.contractrpg.data.StorageManager;
import com.tellelin.contractrpg.editor.ContractEditorGUI;
import com.tellelin.contractrpg.editor.ContractEditorListener;
import com.tellelin.contractrpg.hooks.ContractPlaceholders;
import com.tellelin.contractrpg.hooks.EconomyHook;
import com.tellelin.contractrpg.managers.AnalyticsManager;
import com.tellelin.contractrpg.managers.AntiFarmManager;
import com.tellelin.contractrpg.managers.BoosterManager;
import com.tellelin.contractrpg.managers.CodeManager;
import com.tellelin.contractrpg.managers.ContractManager;
import com.tellelin.contractrpg.managers.GlobalContractManager;
import com.tellelin.contractrpg.managers.LangManager;
import com.tellelin.contractrpg.managers.LeaderboardManager;
import com.tellelin.contractrpg.managers.MarketManager;
import com.tellelin.contractrpg.managers.MarketService;
import com.tellelin.contractrpg.managers.MultiObjectiveManager;
import com.tellelin.contractrpg.managers.PartyManager;
import com.tellelin.contractrpg.managers.ProfileManager;
import com.tellelin.contractrpg.managers.ProgressManager;
import com.tellelin.contractrpg.gui.ContractsMenu;
import com.tellelin.contractrpg.listeners.ProgressListener;
import com.tellelin.contractrpg.managers.ShopManager;
import com.tellelin.contractrpg.managers.SuggestionManager;
import com.tellelin.contractrpg.util.Tasks;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/** ContractRPG: creates every manager, listener and command. */
public class ContractRPG extends JavaPlugin implements Listener {

    /**
     * Every field stays null until onEnable reaches its line, which is why onDisable checks each
     * one before use.
     */
    private LangManager langManager;
    private StorageManager storageManager;
    private ContractManager contractManager;
    private EconomyHook economyHook;
    private AntiFarmManager antiFarmManager;
    private AnalyticsManager analyticsManager;
    private BoosterManager boosterManager;
    private CodeManager codeManager;
    private GlobalContractManager globalContractManager;
    private LeaderboardManager leaderboardManager;
    private MarketManager marketManager;
    private MarketService marketService;
    private MultiObjectiveManager multiObjectiveManager;
    private PartyManager partyManager;
    private ProfileManager profileManager;
    private SuggestionManager suggestionManager;
    private ContractEditorGUI editorGUI;
    private ShopManager shopManager;
    /**
     * Set only in the listener registration inside onEnable, not in the construction block.
     */
    private ContractEditorListener editorListener;
    private ProgressManager progressManager;
    private ContractsMenu contractsMenu;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, before any manager is built.
        saveDefaultConfig();
        langManager = new LangManager(this);
        storageManager = new StorageManager(this);
        contractManager = new ContractManager(this);
        // Null when Vault or an economy provider is absent, so every caller must check it before
        // use, as ContractCommand.dinero does.
        economyHook = crearEconomia();
        antiFarmManager = new AntiFarmManager(this);
        analyticsManager = new AnalyticsManager(this);
        boosterManager = new BoosterManager(this);
        codeManager = new CodeManager(this);
        globalContractManager = new GlobalContractManager(this);
        // The scheduler is started as soon as the manager exists; onDisable calls stop on it.
        globalContractManager.start();
        leaderboardManager = new LeaderboardManager(this);
        leaderboardManager.start();
        marketManager = new MarketManager(this);
        marketService = new MarketService(this);
        multiObjectiveManager = new MultiObjectiveManager(this);
        partyManager = new PartyManager(this);
        // Parties are loaded here and saved again in onDisable.
        partyManager.load();
        profileManager = new ProfileManager(this);
        suggestionManager = new SuggestionManager(this);
        editorGUI = new ContractEditorGUI(this);
        progressManager = new ProgressManager(this);
        contractsMenu = new ContractsMenu(this);
        shopManager = new ShopManager(this);

        // Registers this class so that onJoin and onQuit receive events.
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getPluginManager().registerEvents(antiFarmManager, this);
        getServer().getPluginManager().registerEvents(contractsMenu, this);
        // The listener is kept only through its registration and the timer below; no field holds
        // it.
        ProgressListener progreso = new ProgressListener(this);
        getServer().getPluginManager().registerEvents(progreso, this);
        // Runs progreso::cadaMinuto through Tasks.timer with 1200L for both values;
        // Tasks.cancelAll in onDisable is what ends it.
        Tasks.timer(this, progreso::cadaMinuto, 1200L, 1200L);
        getServer().getPluginManager().registerEvents(shopManager, this);
        // The assignment inside the call makes getEditorListener return the same instance that
        // receives events, which the "create" subcommand relies on.
        getServer().getPluginManager().registerEvents(editorListener = new ContractEditorListener(this, editorGUI), this);
        // Needs "contract" declared in plugin.yml, otherwise getCommand returns null.
        getCommand("contract").setTabCompleter(new ContractTabCompleter(this));
        getCommand("contract").setExecutor(new ContractCommand(this));

        // Players already online (a reload) get their data too.
        for (Player p : Bukkit.getOnlinePlayers()) storageManager.loadPlayer(p.getUniqueId());
        // Runs only after every manager and listener exists, so the API can reach all of them.
        ContractRPGAPI.init(this);
        // ContractPlaceholders (and PlaceholderAPI's classes) load only when this line runs.
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) new ContractPlaceholders(this).register();
    }

    /** Vault's economy when Vault has a provider, else null. */
    private EconomyHook crearEconomia() {
        // Without Vault there is no economy and the services lookup is skipped.
        if (getServer().getPluginManager().getPlugin("Vault") == null) return null;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        // rsp is null when Vault is installed but no economy plugin has registered a provider.
        return rsp == null ? null : new EconomyHook(rsp.getProvider());
    }

    @Override
    public void onDisable() {
        // Schedulers stop first, then each manager saves, and storage saves all cached players
        // before it is closed; closing it earlier would lose that save.
        if (globalContractManager != null) globalContractManager.stop();
        if (leaderboardManager != null) leaderboardManager.stop();
        if (antiFarmManager != null) antiFarmManager.flush();
        if (partyManager != null) partyManager.save();
        if (multiObjectiveManager != null) multiObjectiveManager.save();
        if (marketManager != null) marketManager.save();
        if (storageManager != null) {
            storageManager.saveAll();
            storageManager.close();
        }
        Tasks.cancelAll(this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Loads the joining player's data into the storage cache; onQuit unloads it.
        storageManager.loadPlayer(event.getPlayer().getUniqueId());
        globalContractManager.addPlayer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        storageManager.unloadPlayer(event.getPlayer().getUniqueId());
        globalContractManager.removePlayer(event.getPlayer());
    }

    /**
     * Checked on every call rather than cached, so it follows MMOItems being enabled or disabled
     * later.
     */
    public boolean isMmoItemsEnabled() { return getServer().getPluginManager().isPluginEnabled("MMOItems"); }

    public LangManager getLangManager() { return langManager; }
    public StorageManager getStorageManager() { return storageManager; }
    public ContractManager getContractManager() { return contractManager; }
    public EconomyHook getEconomyHook() { return economyHook; }
    public AntiFarmManager getAntiFarmManager() { return antiFarmManager; }
    public AnalyticsManager getAnalyticsManager() { return analyticsManager; }
    public BoosterManager getBoosterManager() { return boosterManager; }
    public CodeManager getCodeManager() { return codeManager; }
    public GlobalContractManager getGlobalContractManager() { return globalContractManager; }
    public LeaderboardManager getLeaderboardManager() { return leaderboardManager; }
    public MarketManager getMarketManager() { return marketManager; }
    public MarketService getMarketService() { return marketService; }
    public MultiObjectiveManager getMultiObjectiveManager() { return multiObjectiveManager; }
    public PartyManager getPartyManager() { return partyManager; }
    public ProfileManager getProfileManager() { return profileManager; }
    public SuggestionManager getSuggestionManager() { return suggestionManager; }
    public ContractEditorGUI getEditorGUI() { return editorGUI; }
    public ProgressManager getProgressManager() { return progressManager; }
    public ContractsMenu getContractsMenu() { return contractsMenu; }
    public ShopManager getShopManager() { return shopManager; }
    public ContractEditorListener getEditorListener() { return editorListener; }
}
