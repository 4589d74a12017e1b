// Stand-in server helper (not the real server): used by tests and the start command.
package standin;

import java.util.*;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/** A player of the stand-in: keeps every message, its inventory and open view, op flag and grants. */
public class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    final List<String> messages = new ArrayList<>();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final StandInInventory inventory = new StandInInventory(this, InventoryType.PLAYER, 36, "Inventory");
    private InventoryView view;
    boolean online;
    private boolean op;
    private int level;

    StandInPlayer(StandInServer server, String name, UUID id) {
        super(EntityType.PLAYER, server.world().getSpawnLocation());
        this.server = server; this.name = name; uuid = id;
        closeInventory();
    }
    @Override public String getName() { return name; }
    @Override public String getDisplayName() { return name; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public synchronized void sendMessage(String message) { messages.add(message); server.echo("[" + name + "] " + message); }
    @Override public void sendMessage(String... ms) { for (String m : ms) sendMessage(m); }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    @Override public boolean hasPermission(String perm) {
        // Ops pass every check here, even one an attachment sets to false; in Bukkit a permission
        // set by an attachment wins over op status.
        if (op) return true;
        perm = perm.toLowerCase();
        for (int i = attachments.size() - 1; i >= 0; i--) { Boolean b = attachments.get(i).getPermissions().get(perm); if (b != null) return b; }
        String d = server.permDefaults.getOrDefault(perm, "false").toLowerCase();
        return d.equals("true") || d.equals("not op") || d.equals("notop") || d.equals("!op");
    }
    @Override public PermissionAttachment addAttachment(Plugin plugin, String perm, boolean value) {
        // Bukkit throws IllegalArgumentException when the plug-in is disabled; this stub attaches
        // regardless.
        PermissionAttachment a = new PermissionAttachment(plugin);
        a.setPermission(perm, value);
        attachments.add(a);
        return a;
    }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView openInventory(Inventory inv) {
        // Unlike Bukkit, opening and closing inventories here fire no InventoryOpenEvent or
        // InventoryCloseEvent.
        if (view.getTopInventory() instanceof StandInInventory s) s.viewers.remove(this);
        String title = inv instanceof StandInInventory s ? s.title : "";
        view = new InventoryView(inv, inventory, this, title);
        if (inv instanceof StandInInventory s) s.viewers.add(this);
        return view;
    }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public void closeInventory() {
        if (view != null && view.getTopInventory() instanceof StandInInventory s) s.viewers.remove(this);
        view = new InventoryView(new StandInInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, this, "Crafting");
    }
    @Override public void updateInventory() { }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
    @Override public void chat(String msg) {
        if (msg.startsWith("/")) { performCommand(msg.substring(1)); return; }
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(false, this, msg, new LinkedHashSet<>(server.getOnlinePlayers()));
        server.callEvent(e);
        if (e.isCancelled()) return;
        String line = String.format(e.getFormat(), getDisplayName(), e.getMessage());
        for (Player p : e.getRecipients()) p.sendMessage(line);
        server.getConsoleSender().sendMessage(line);
    }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
