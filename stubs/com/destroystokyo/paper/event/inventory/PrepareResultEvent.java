// Stand-in for Paper's PrepareResultEvent.
package com.destroystokyo.paper.event.inventory;

import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.*;

public class PrepareResultEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareResultEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    public Inventory getInventory() { return getView().getTopInventory(); }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}
