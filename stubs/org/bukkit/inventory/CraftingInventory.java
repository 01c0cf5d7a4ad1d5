// Stand-in for Bukkit's CraftingInventory.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {

    public CraftingInventory(InventoryType type, int size) { super(type, size); }

    public ItemStack[] getMatrix() {
        ItemStack[] contents = getContents();
        return Arrays.copyOfRange(contents, 1, contents.length);
    }
}
