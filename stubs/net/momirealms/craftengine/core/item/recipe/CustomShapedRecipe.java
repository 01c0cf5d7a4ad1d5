// Stand-in for CraftEngine's shaped recipe.
package net.momirealms.craftengine.core.item.recipe;

import java.util.Optional;

import net.momirealms.craftengine.core.util.Key;

public record CustomShapedRecipe(Key id, ParsedPattern parsedPattern) implements Recipe {

    public record ParsedPattern(Optional<Ingredient>[] ingredients) { }
}
