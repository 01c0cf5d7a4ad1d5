// Stand-in for CraftEngine's StackedContents.
package net.momirealms.craftengine.core.item.recipe;

import java.util.*;

public final class StackedContents<T> {

    public interface IngredientInfo<T> {
        boolean accepts(T item);
    }

    private final Map<T, Integer> amounts = new LinkedHashMap<>();

    public void add(T item, int count) { amounts.merge(item, count, Integer::sum); }

    public boolean tryPick(List<IngredientInfo<T>> ingredients) {
        Map<T, List<IngredientInfo<T>>> taken = new HashMap<>();
        for (IngredientInfo<T> ingredient : ingredients) {
            if (!place(ingredient, taken, new HashSet<>())) return false;
        }
        return true;
    }

    // Augmenting path: take a free unit, or move an ingredient holding one to another stock it accepts
    private boolean place(IngredientInfo<T> ingredient, Map<T, List<IngredientInfo<T>>> taken, Set<T> visited) {
        for (Map.Entry<T, Integer> stock : amounts.entrySet()) {
            T item = stock.getKey();
            if (!ingredient.accepts(item) || !visited.add(item)) continue;
            List<IngredientInfo<T>> holders = taken.computeIfAbsent(item, ignored -> new ArrayList<>());
            if (holders.size() < stock.getValue()) {
                holders.add(ingredient);
                return true;
            }
            for (int index = 0; index < holders.size(); index++) {
                if (place(holders.get(index), taken, visited)) {
                    holders.set(index, ingredient);
                    return true;
                }
            }
        }
        return false;
    }
}
