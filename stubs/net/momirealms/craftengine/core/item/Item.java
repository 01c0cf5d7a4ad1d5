// Stand-in for CraftEngine's wrapped item.
package net.momirealms.craftengine.core.item;

import net.momirealms.craftengine.core.util.Key;

public record Item<I>(Key id, I item) { }
