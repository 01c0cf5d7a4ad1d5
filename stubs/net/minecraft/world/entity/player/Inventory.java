// Stand-in for Minecraft's player Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private Inventory() { }

    /** Vanilla keeps renamed stacks out of the recipe book, and damaged or enchanted ones, which the stand-in has none of. */
    public static boolean isUsableForCrafting(ItemStack stack) { return !stack.hasCustomName(); }
}
