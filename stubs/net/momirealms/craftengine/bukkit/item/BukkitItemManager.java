// Stand-in for CraftEngine's item manager.
package net.momirealms.craftengine.bukkit.item;

import java.util.*;

import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class BukkitItemManager {
    private static final String ID = "craftengine:id";
    private final Map<Key, Material> items = new HashMap<>();

    public static BukkitItemManager instance() { return BukkitCraftEngine.instance().itemManager(); }

    /** Host: a custom item on this vanilla base. */
    public void register(String id, Material base) { items.put(Key.of(id), base); }

    public ItemStack buildItemStack(String id, int amount) {
        ItemStack stack = new ItemStack(items.get(Key.of(id)), amount);
        stack.getItemMeta().getCustomData().put(ID, id);
        return stack;
    }

    public Key customId(ItemStack stack) {
        String id = stack.getItemMeta().getCustomData().get(ID);
        return id == null ? null : Key.of(id);
    }

    /** The vanilla item that the server sees for this id. */
    public Key vanillaId(Key id) {
        Material base = items.get(id);
        return base == null ? id : Key.of(base.getKey().toString());
    }

    public Item<ItemStack> wrap(ItemStack stack) {
        Key custom = customId(stack);
        return new Item<>(custom != null ? custom : Key.of(stack.getType().getKey().toString()), stack);
    }
}
