/*
 * Tests that RecipeCraftability.canCraft needs a distinct stock unit for each ingredient
 * predicate.
 */
package net.norvitec.cinchsmissingblocks.cmb.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Predicate;

import net.norvitec.cinchsmissingblocks.cmb.compat.RecipeCraftability.Stock;

import org.junit.jupiter.api.Test;

class RecipeCraftabilityTest {

    @Test
    void everyIngredientNeedsAUnitOfItsOwn() {
        Predicate<String> any = item -> true;
        Predicate<String> stone = "stone"::equals;
        // stone goes to the stone predicate and dirt to the any predicate. With only one stone in
        // the next case, the two predicates cannot both be served.
        assertTrue(RecipeCraftability.canCraft(List.of(any, stone), List.of(new Stock<>("stone", 1), new Stock<>("dirt", 1))));
        assertFalse(RecipeCraftability.canCraft(List.of(any, stone), List.of(new Stock<>("stone", 1))));
        assertTrue(RecipeCraftability.canCraft(List.of(stone, stone), List.of(new Stock<>("stone", 2))));
        // Two stones serve the two stone predicates, which leaves nothing for the third predicate.
        assertFalse(RecipeCraftability.canCraft(List.of(stone, stone, any), List.of(new Stock<>("stone", 2))));
    }
}
