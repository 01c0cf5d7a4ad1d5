// Stand-in for Minecraft's RecipeManager.
package net.minecraft.world.item.crafting;

import java.util.*;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class RecipeManager {
    public record ServerDisplayInfo(RecipeDisplayEntry display, RecipeHolder parent) { }

    private final List<RecipeHolder> recipes = new ArrayList<>();
    private final Map<ResourceKey, List<ServerDisplayInfo>> recipeToDisplay = new LinkedHashMap<>();
    private final List<SelectableRecipe.SingleInputEntry> stonecutter = new ArrayList<>();
    private List<RecipeHolder> learnableRecipes = List.of();

    /** Host: a recipe added after start-up; Paper's learnable list stays as it was. */
    public void add(String id, boolean special, List<String> stonecutterInputs) {
        RecipeHolder holder = new RecipeHolder(new ResourceKey(id), new Recipe(special));
        recipes.add(holder);
        if (!special) {
            recipeToDisplay.put(holder.id(), List.of(new ServerDisplayInfo(
                    new RecipeDisplayEntry(recipes.size(), Optional.empty()), holder)));
        }
        for (String input : stonecutterInputs) {
            stonecutter.add(new SelectableRecipe.SingleInputEntry(input, new SelectableRecipe(Optional.of(holder))));
        }
    }

    public RecipeHolder byId(String id) {
        return recipes.stream().filter(holder -> holder.id().identifier().equals(id)).findFirst().orElse(null);
    }

    public Collection<RecipeHolder> getRecipes() { return List.copyOf(recipes); }
    public Collection<RecipeHolder> getLearnableRecipes() { return learnableRecipes; }

    public SelectableRecipe.SingleInputSet stonecutterRecipes() {
        return new SelectableRecipe.SingleInputSet(List.copyOf(stonecutter));
    }

    /**
     * Always empty here, unlike Minecraft's manager, which returns the item properties synced to
     * clients.
     */
    public Map<String, List<String>> getSynchronizedItemProperties() { return Map.of(); }
}
