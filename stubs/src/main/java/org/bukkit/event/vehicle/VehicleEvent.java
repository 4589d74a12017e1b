// Stand-in for the Paper API (not the real server): just the members the plug-in calls.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event {
    protected Vehicle vehicle;

    public VehicleEvent(Vehicle vehicle) { this.vehicle = vehicle; }
    public final Vehicle getVehicle() { return vehicle; }
}
