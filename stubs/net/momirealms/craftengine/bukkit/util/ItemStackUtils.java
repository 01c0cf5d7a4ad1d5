// Stand-in for CraftEngine's ItemStackUtils.
package net.momirealms.craftengine.bukkit.util;

import org.bukkit.inventory.ItemStack;

public final class ItemStackUtils {
    private ItemStackUtils() { }
    public static Object unwrap(ItemStack stack) { return stack.handle(); }
}
