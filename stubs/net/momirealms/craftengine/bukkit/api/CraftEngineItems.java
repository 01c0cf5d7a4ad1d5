// Stand-in for CraftEngine's item API.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.inventory.ItemStack;

public final class CraftEngineItems {
    private CraftEngineItems() { }
    public static boolean isCustomItem(ItemStack stack) { return getCustomItemId(stack) != null; }
    public static Key getCustomItemId(ItemStack stack) { return BukkitItemManager.instance().customId(stack); }
}
