// Stand-in for CraftEngine's UniqueIdItem.
package net.momirealms.craftengine.core.item.recipe;

import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.util.Key;

public record UniqueIdItem(Key id) {

    public static UniqueIdItem of(Item<?> item) { return new UniqueIdItem(item.id()); }
}
