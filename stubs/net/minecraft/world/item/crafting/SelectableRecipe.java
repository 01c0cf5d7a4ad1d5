// Stand-in for Minecraft's SelectableRecipe and its stonecutter sets.
package net.minecraft.world.item.crafting;

import java.util.*;

import net.minecraft.world.item.ItemStack;

public record SelectableRecipe(Optional<RecipeHolder> recipe) {

    public record SingleInputEntry(String input, SelectableRecipe recipe) { }

    public record SingleInputSet(List<SingleInputEntry> entries) {

        /**
         * Matches on the exact item id here, whereas Minecraft tests each entry's Ingredient
         * against the stack.
         */
        public SingleInputSet selectByInput(ItemStack stack) {
            return new SingleInputSet(entries.stream().filter(entry -> entry.input().equals(stack.item())).toList());
        }
    }
}
