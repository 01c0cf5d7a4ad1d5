// Stand-in for Paper's CraftInventoryView.
package org.bukkit.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public record InventoryView(Player getPlayer, Inventory getTopInventory) {

    public InventoryType getType() { return getTopInventory.getType(); }

    public Object getHandle() {
        // Null here unless a stonecutter, unlike Paper.
        return getTopInventory instanceof StonecutterInventory stonecutter ? stonecutter.getMenu() : null;
    }
}
