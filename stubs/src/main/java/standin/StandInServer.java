// Stand-in server helper (not the real server): used by tests and the start command.
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.*;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The stand-in server: boots on a folder, loads a plug-in by its plugin.yml, lets players join, ticks, clicks. */
public class StandInServer implements Server, PluginManager {
    private static final Logger LOG = Logger.getLogger("StandIn");
    static {
        LOG.setUseParentHandlers(false);
        Handler h = new StreamHandler(System.err, new java.util.logging.Formatter() {
            @Override public String format(LogRecord r) {
                StringWriter w = new StringWriter();
                w.append('[').append(r.getLevel().getName()).append("] ");
                if (!r.getLoggerName().equals("StandIn")) w.append('[').append(r.getLoggerName()).append("] ");
                w.append(formatMessage(r)).append(System.lineSeparator());
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(w));
                return w.toString();
            }
        }) {
            @Override public synchronized void publish(LogRecord r) { super.publish(r); flush(); }
        };
        LOG.addHandler(h);
    }

    private final File root;
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final ServicesManager services = new ServicesManager();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, String> permDefaults = new HashMap<>();
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final List<String> console = Collections.synchronizedList(new ArrayList<>());
    private final List<String> dispatched = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
    private final StandInEconomy economy = new StandInEconomy();
    /** Names of the players who ever joined, kept in the folder like a real server's user cache. */
    private final Properties names = new Properties();
    private final File userCache;
    private PrintStream echo;
    private final ConsoleCommandSender consoleSender = new ConsoleCommandSender() {
        @Override public void sendMessage(String m) { console.add(m); echo("[console] " + m); }
        @Override public void sendMessage(String... ms) { for (String m : ms) sendMessage(m); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public Server getServer() { return StandInServer.this; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void setOp(boolean value) { }
        @Override public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) { return new PermissionAttachment(plugin); }
    };

    private StandInServer(File root) {
        this.root = root;
        this.userCache = new File(root, "usercache.properties");
        try (Reader r = new FileReader(userCache, StandardCharsets.UTF_8)) { names.load(r); }
        catch (FileNotFoundException ignored) { }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Boots a new server on that folder (Bukkit.getServer() is it from now on) with Vault's economy registered. */
    public static StandInServer start(File root) {
        StandInServer s = new StandInServer(root);
        Bukkit.setServer(s);
        s.services.register(Economy.class, s.economy, s.present("Vault"), ServicePriority.Normal);
        return s;
    }

    // ---- start helpers ----
    void echo(String line) { PrintStream o = echo; if (o != null) o.println(line); }
    void error(String msg, Throwable t) { errors.add(t); LOG.log(Level.SEVERE, msg, t); }

    private static Object call(Plugin p, String method, Class<?>[] types, Object... args) throws Throwable {
        Method m = JavaPlugin.class.getDeclaredMethod(method, types);
        m.setAccessible(true);
        try { return m.invoke(p, args); } catch (InvocationTargetException e) { throw e.getCause(); }
    }
    private JavaPlugin init(JavaPlugin p, PluginDescriptionFile d, ClassLoader cl) {
        try { call(p, "init", new Class<?>[]{PluginDescriptionFile.class, File.class, ClassLoader.class}, d, new File(root, "plugins/" + d.getName()), cl); }
        catch (Throwable t) { throw new IllegalStateException(t); }
        plugins.put(d.getName(), p);
        return p;
    }
    /**
     * Unlike Bukkit, enabling and disabling here fire no PluginEnableEvent or PluginDisableEvent.
     */
    private void enable(Plugin p, boolean on) {
        try { call(p, "setEnabled", new Class<?>[]{boolean.class}, on); }
        catch (Throwable t) {
            error("Error occurred while " + (on ? "enabling " : "disabling ") + p.getName(), t);
            if (on) disable(p);
        }
    }
    private Plugin present(String name) {
        JavaPlugin p = init(new JavaPlugin() { }, new PluginDescriptionFile(name, "1.0", "standin." + name), StandInServer.class.getClassLoader());
        enable(p, true);
        return p;
    }

    /** Reads plugin.yml from the loader, creates the main class, gives it its folder and commands, then onLoad and onEnable. */
    public Plugin load(ClassLoader loader) {
        PluginDescriptionFile d;
        JavaPlugin p;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            d = new PluginDescriptionFile(in);
            p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (Exception e) { throw new IllegalStateException("Cannot load the plug-in", e); }
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            ConfigurationSection perms = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)).getConfigurationSection("permissions");
            // Dotted permission names nest in the YAML paths: every "<name>.default" leaf is one permission.
            if (perms != null) for (String k : perms.getKeys(true))
                if (k.endsWith(".default")) permDefaults.put(k.substring(0, k.length() - 8).toLowerCase(), perms.getString(k));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        init(p, d, loader);
        d.getCommands().forEach((name, m) -> {
            PluginCommand c = new PluginCommand(name, p) { };
            Object a = m == null ? null : m.get("aliases");
            List<String> aliases = new ArrayList<>();
            if (a instanceof List<?> l) for (Object o : l) aliases.add(String.valueOf(o)); else if (a != null) aliases.add(a.toString());
            c.setAliases(aliases);
            // Bukkit also registers each command and alias under a fallback key prefixed with the
            // plug-in name and a colon; this stub keys them only by their lower-cased bare names.
            commands.put(name.toLowerCase(), c);
            for (String s : aliases) commands.putIfAbsent(s.toLowerCase(), c);
        });
        try { p.onLoad(); } catch (Throwable t) { error("Error occurred while loading " + d.getName(), t); }
        enable(p, true);
        return p;
    }
    /** Calls onDisable, unregisters the plug-in's listeners and cancels its tasks. */
    public void disable(Plugin p) {
        if (p.isEnabled()) enable(p, false);
        HandlerList.unregisterAll(p);
        scheduler.cancelTasks(p);
        services.unregisterAll(p);
    }
    /** Disables every plug-in, the last loaded first. */
    public void stop() { List<Plugin> l = new ArrayList<>(plugins.values()); Collections.reverse(l); for (Plugin p : l) disable(p); }
    /** Registers an enabled dummy plug-in of that name (MMOItems, MythicMobs, PlaceholderAPI). */
    public void markPresent(String pluginName) { present(pluginName); }

    /** A player joins (same name, same UUID), at the world spawn; fires PlayerJoinEvent. */
    public Player join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer p = players.computeIfAbsent(id, k -> new StandInPlayer(this, name, id));
        p.online = true;
        // The file is written only when the name is new.
        if (!name.equals(names.setProperty(id.toString(), name))) {
            root.mkdirs();
            try (Writer w = new FileWriter(userCache, StandardCharsets.UTF_8)) { names.store(w, null); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
        p.teleport(world().getSpawnLocation());
        callEvent(new PlayerJoinEvent(p, "\u00a7e" + name + " joined the game"));
        return p;
    }
    /** Fires PlayerQuitEvent, then takes the player offline. */
    public void quit(Player p) {
        callEvent(new PlayerQuitEvent(p, "\u00a7e" + p.getName() + " left the game"));
        p.closeInventory();
        ((StandInPlayer) p).online = false;
    }
    /** Advances the scheduler tick by tick. */
    public void tick(int ticks) { for (int i = 0; i < ticks; i++) scheduler.tick(); }
    public InventoryClickEvent click(Player p, int rawSlot) { return click(p, rawSlot, ClickType.LEFT); }
    /** Fires an InventoryClickEvent on the player's open view (a MERCHANT's slot 2 is the RESULT). */
    public InventoryClickEvent click(Player p, int rawSlot, ClickType type) {
        InventoryView v = p.getOpenInventory();
        InventoryType.SlotType st = v.getType() == InventoryType.MERCHANT && rawSlot == 2 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent e = new InventoryClickEvent(v, st, rawSlot, type, InventoryAction.PICKUP_ALL);
        callEvent(e);
        return e;
    }
    public World world() { return worlds.get(0); }
    public List<String> messages(Player p) { return ((StandInPlayer) p).messages; }
    public String lastMessage(Player p) { List<String> m = messages(p); return m.isEmpty() ? null : m.get(m.size() - 1); }
    public List<String> console() { return console; }
    public List<String> dispatched() { return dispatched; }
    public List<Throwable> errors() { return errors; }
    public StandInEconomy economy() { return economy; }

    // ---- Server ----
    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "stand-in (MC: 1.21.1)"; }
    @Override public String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return LOG; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    @Override public Collection<? extends Player> getOnlinePlayers() {
        List<Player> l = new ArrayList<>();
        for (StandInPlayer p : players.values()) if (p.online) l.add(p);
        return Collections.unmodifiableList(l);
    }
    @Override public Player getPlayer(UUID id) { StandInPlayer p = players.get(id); return p != null && p.online ? p : null; }
    @Override public Player getPlayerExact(String name) { for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p; return null; }
    @Override public Player getPlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        // Bukkit picks, among prefix matches, the player whose name is closest in length to the
        // query; this stub returns the first online match in join order.
        for (Player o : getOnlinePlayers()) if (o.getName().toLowerCase().startsWith(name.toLowerCase())) return o;
        return null;
    }
    @Override public OfflinePlayer getOfflinePlayer(UUID id) { StandInPlayer p = players.get(id); return p != null ? p : new StandInPlayer(this, names.getProperty(id.toString()), id); }
    @Override public ConsoleCommandSender getConsoleSender() { return consoleSender; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override public boolean dispatchCommand(CommandSender sender, String line) {
        line = line.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.split(" ");
        PluginCommand c = commands.get(parts[0].toLowerCase());
        // Only commands declared in a loaded plugin.yml run here; any other line, even a built-in
        // server command, gets the unknown-command reply when a player sends it and is only
        // recorded and logged when the console does.
        if (c == null) {
            if (sender instanceof Player) sender.sendMessage("Unknown command. Type \"/help\" for help.");
            else { dispatched.add(line); LOG.info(sender.getName() + " issued server command: /" + line); }
            return false;
        }
        try { return c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)); }
        catch (Throwable t) {
            error("Unhandled exception executing command '" + parts[0] + "' in plugin " + c.getPlugin().getName(), t);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }
    /**
     * Bukkit rejects sizes that are not a multiple of 9 from 9 to 54; this stub accepts any size.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return new StandInInventory(owner, InventoryType.CHEST, size, title); }
    /**
     * Bukkit titles the inventory with the type's default title; this stub uses the enum
     * constant's name.
     */
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type) { return createInventory(owner, type, type.name()); }
    @Override public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return new StandInInventory(owner, type, type == InventoryType.PLAYER ? 36 : type.getDefaultSize(), title);
    }
    @Override public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) { return new BossBar(title, color, style, flags); }
    @Override public World getWorld(String name) { for (World w : worlds) if (w.getName().equals(name)) return w; return null; }
    @Override public List<World> getWorlds() { return worlds; }

    // ---- PluginManager ----
    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException when the plug-in is not enabled; this stub
        // registers the listener regardless.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            handlerList(type).register(new RegisteredListener(listener, (l, e) -> {
                if (!type.isInstance(e)) return;
                try { m.invoke(l, e); }
                catch (InvocationTargetException x) { throw new EventException(x.getCause()); }
                catch (Throwable x) { throw new EventException(x); }
            }, h.priority(), plugin, h.ignoreCancelled()));
        }
    }
    private static HandlerList handlerList(Class<?> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            try {
                Method g = c.getDeclaredMethod("getHandlerList");
                g.setAccessible(true);
                return (HandlerList) g.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
        // Bukkit throws IllegalPluginAccessException with this message; this stub throws
        // IllegalStateException.
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }
    @Override public void callEvent(Event event) {
        // Bukkit throws IllegalStateException when an asynchronous event is fired from the main
        // thread or a synchronous one from another thread; this stub fires every event on the
        // caller's thread without that check.
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            if (!r.getPlugin().isEnabled()) continue;
            try { r.callEvent(event); }
            catch (Throwable t) {
                error("Could not pass event " + event.getEventName() + " to " + r.getPlugin().getName(), t instanceof EventException && t.getCause() != null ? t.getCause() : t);
            }
        }
    }
    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    @Override public boolean isPluginEnabled(String name) { Plugin p = plugins.get(name); return p != null && p.isEnabled(); }
    @Override public boolean isPluginEnabled(Plugin p) { return p != null && plugins.containsValue(p) && p.isEnabled(); }
    @Override public void disablePlugin(Plugin p) { disable(p); }

    /**
     * The start command: args[0] the plug-in jar (default target/ContractRPG-1.0.0.jar), args[1] the server folder (default run).
     * Reads console commands from standard input, one tick after each line: stop, join NAME, quit NAME,
     * op NAME, as NAME COMMAND..., chat NAME TEXT, click NAME SLOT, tick N; anything else is dispatched from
     * the console. EOF stops too.
     */
    public static void main(String[] args) throws IOException {
        File jar = new File(args.length > 0 ? args[0] : "target/ContractRPG-1.0.0.jar");
        StandInServer s = start(new File(args.length > 1 ? args[1] : "run"));
        s.echo = System.out;
        s.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; s.tick(1)) {
            String[] w = line.trim().split(" ", 3);
            try { switch (w[0]) {
                case "" -> { }
                case "stop" -> { s.stop(); return; }
                case "join" -> s.join(w[1]);
                case "quit" -> { Player p = s.getPlayerExact(w[1]); if (p != null) s.quit(p); }
                case "as" -> { Player p = s.getPlayerExact(w[1]); if (p == null) System.out.println("No such player: " + w[1]); else p.performCommand(w.length > 2 ? w[2] : ""); }
                case "tick" -> s.tick(Integer.parseInt(w[1]));
                case "op" -> s.getPlayerExact(w[1]).setOp(true);
                case "click" -> s.click(s.getPlayerExact(w[1]), Integer.parseInt(w[2]));
                case "chat" -> s.getPlayerExact(w[1]).chat(w.length > 2 ? w[2] : "");
                default -> s.dispatchCommand(s.consoleSender, line);
            } } catch (RuntimeException e) { System.out.println("Bad command: " + e); }
        }
        s.stop();
    }
}
