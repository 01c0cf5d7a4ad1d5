// Stand-in for Minecraft's StonecutterMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.*;

public class StonecutterMenu {
    public final int containerId;
    private final RecipeManager recipes;
    private final DataSlot selectedRecipeIndex = new DataSlot();
    private SelectableRecipe.SingleInputSet recipesForInput;
    private int stateId;

    public StonecutterMenu(int containerId, RecipeManager recipes) {
        this.containerId = containerId;
        this.recipes = recipes;
    }

    public void setupRecipeList(ItemStack input) {
        recipesForInput = recipes.stonecutterRecipes().selectByInput(input);
        stateId++;
    }

    /**
     * Stores any id, unlike Minecraft's menu, which checks it against the recipe list.
     */
    public boolean clickMenuButton(int id) {
        selectedRecipeIndex.set(id);
        return true;
    }

    public int getSelectedRecipeIndex() { return selectedRecipeIndex.get(); }
    public int getStateId() { return stateId; }
}
