// Stand-in for Paper's PlayerInventorySlotChangeEvent.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

public class PlayerInventorySlotChangeEvent extends PlayerEvent {
    private final ItemStack newItemStack;

    /**
     * Only the new stack is kept; Paper's constructor also takes the raw slot and the old stack.
     */
    public PlayerInventorySlotChangeEvent(Player player, ItemStack newItemStack) {
        super(player);
        this.newItemStack = newItemStack;
    }

    public ItemStack getNewItemStack() { return newItemStack; }

    /** Paper's default: slot changes trigger advancements. */
    public boolean shouldTriggerAdvancements() { return true; }
}
