// Stand-in for Bukkit's FurnaceInventory.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class FurnaceInventory extends Inventory {

    public FurnaceInventory() { super(InventoryType.FURNACE, 3); }
    public ItemStack getSmelting() { return getItem(0); }
}
