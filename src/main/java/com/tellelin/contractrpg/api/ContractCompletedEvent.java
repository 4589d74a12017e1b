package com.tellelin.contractrpg.api;

import com.tellelin.contractrpg.contracts.Contract;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a contract is completed. The event exposes the player,
 * contract and the amount of experience and points that were awarded.
 */
public class ContractCompletedEvent extends Event {

    /**
     * Single static list shared by all instances, also returned by the static getHandlerList that
     * Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Contract contract;
    private final int experienceGiven;
    private final int pointsGiven;
    /**
     * All fields are final and the event is not Cancellable, so listeners can read the outcome but
     * cannot change or stop it.
     */
    private final boolean shared;

    public ContractCompletedEvent(Player player, Contract contract, int experienceGiven, int pointsGiven, boolean shared) {
        this.player = player;
        this.contract = contract;
        this.experienceGiven = experienceGiven;
        this.pointsGiven = pointsGiven;
        this.shared = shared;
    }

    public Player getPlayer() {
        return player;
    }

    public Contract getContract() {
        return contract;
    }

    public int getExperienceGiven() {
        return experienceGiven;
    }

    public int getPointsGiven() {
        return pointsGiven;
    }

    /**
     * Whether the contract completion was shared.
     */
    public boolean isShared() {
        return shared;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
