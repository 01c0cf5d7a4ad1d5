// Stand-in for CraftEngine's Ingredient.
package net.momirealms.craftengine.core.item.recipe;

import java.util.Set;
import java.util.function.Predicate;

import net.momirealms.craftengine.core.util.Key;

public record Ingredient(Set<Key> items, int count) implements Predicate<UniqueIdItem> {

    @Override
    public boolean test(UniqueIdItem item) { return items.contains(item.id()); }
}
