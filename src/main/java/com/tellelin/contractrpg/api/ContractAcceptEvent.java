package com.tellelin.contractrpg.api;

import com.tellelin.contractrpg.contracts.Contract;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Event fired when a player accepts a contract. Cancellable; a cancellation
 * reason can be provided to explain the denial.
 */
public class ContractAcceptEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up listeners through the static getHandlerList, so it must return the same list
     * as getHandlers. One list is shared by every instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Contract contract;
    private boolean cancelled = false;
    private String reason = null;

    public ContractAcceptEvent(Player player, Contract contract) {
        this.player = player;
        this.contract = contract;
    }

    public Player getPlayer() {
        return player;
    }

    public Contract getContract() {
        return contract;
    }

    /**
     * Returns the cancellation reason if one was provided, otherwise {@code null}.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /** Cancels the event and stores the given reason. */
    public void setCancelled(String reason) {
        // This overload always cancels. setReason alone only stores text and does not cancel.
        this.cancelled = true;
        this.reason = reason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Un-cancelling keeps any stored reason, so getReason can be non-null while isCancelled is
        // false.
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
