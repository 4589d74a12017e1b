// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;
    protected PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        // Gives false here; Paper throws for a disabled plugin and uses the plugin as the default
        // executor.
        if (!owner.isEnabled() || executor == null) return false;
        return executor.onCommand(sender, this, label, args);
    }
    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
}
