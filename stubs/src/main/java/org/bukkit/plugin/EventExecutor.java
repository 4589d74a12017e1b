// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor { void execute(Listener listener, Event event) throws EventException; }
