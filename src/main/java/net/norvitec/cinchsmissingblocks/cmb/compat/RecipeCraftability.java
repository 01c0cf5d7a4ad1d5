/*
 * Decides whether stocked items can cover a list of ingredient predicates by loading each
 * positive-count stock into CraftEngine's StackedContents. It adapts every predicate to an
 * IngredientInfo and returns tryPick's answer.
 */
package net.norvitec.cinchsmissingblocks.cmb.compat;

import java.util.List;
import java.util.function.Predicate;

import net.momirealms.craftengine.core.item.recipe.StackedContents;

/** Checks whether the given stocks can cover every ingredient of a recipe. */
final class RecipeCraftability {
  record Stock<T>(T item, int count) {
  }

  private RecipeCraftability() {
  }

  static <T> boolean canCraft(List<? extends Predicate<T>> ingredients, List<Stock<T>> inventory) {
    StackedContents<T> contents = new StackedContents<>();
    for (Stock<T> stock : inventory) {
      // Stocks with zero or negative counts are skipped.
      if (stock.count() > 0) contents.add(stock.item(), stock.count());
    }

    List<StackedContents.IngredientInfo<T>> requirements = ingredients.stream().map(predicate -> (StackedContents.IngredientInfo<T>) predicate::test).toList();
    return contents.tryPick(requirements);
  }
}
