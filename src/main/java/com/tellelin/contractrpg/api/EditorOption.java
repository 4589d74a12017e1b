package com.tellelin.contractrpg.api;

import com.tellelin.contractrpg.editor.ContractDraft;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * An extra option in the contract editor, contributed by other plugins
 * through {@link ContractRPGAPI#registerEditorOption}.
 */
public interface EditorOption {

    /** The unique key used to (un)register the option. */
    String key();

    /** The slot the option should be drawn at. */
    int suggestedSlot();

    /** The item shown for the current draft state. */
    ItemStack icon(ContractDraft draft);

    /**
     * Called when the editor player clicks the option. Use the static
     * helpers (e.g. {@link ContractRPGAPI#askForText}) to ask for free-text
     * input. {@code click} is the click type of the original event.
     */
    void onClick(Player player, ContractDraft draft, ClickType click);
}
