// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) { super(cause); }
}
