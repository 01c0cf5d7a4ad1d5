/*
 * Brings the server recipe manager's cached learnable recipe list, reached by reflection, back in
 * line with its current recipes. When the manager has no public getLearnableRecipes method, it
 * does nothing. Otherwise it collects every recipe holder whose value does not report isSpecial as
 * true. It writes an immutable copy of that list into the private learnableRecipes field only when
 * the cache holds different objects. Any reflection or runtime failure is logged as a warning
 * instead of being thrown.
 */
package net.norvitec.cinchsmissingblocks.cmb.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.momirealms.craftengine.bukkit.item.recipe.BukkitRecipeManager;

public final class RecipeBookCompat {
  private RecipeBookCompat() {}

  public static void refresh(Logger logger) {
    Object manager = BukkitRecipeManager.minecraftRecipeManager();
    Method learnable;
    try {
      learnable = manager.getClass().getMethod("getLearnableRecipes");
    } catch (NoSuchMethodException notPaperMainline) {
      return;
    }

    try {
      Collection<?> cached = (Collection<?>) learnable.invoke(manager);
      Collection<?> current = (Collection<?>) manager.getClass().getMethod("getRecipes").invoke(manager);
      List<Object> fresh = new ArrayList<>();
      for (Object holder : current) {
        Object recipe = holder.getClass().getMethod("value").invoke(holder);
        // isSpecial is looked up on the declared return type of value(), not on the runtime class.
        // Only an exact Boolean.TRUE excludes a holder; false or any other result keeps it.
        Method special = holder.getClass().getMethod("value").getReturnType().getMethod("isSpecial");
        if (!Boolean.TRUE.equals(special.invoke(recipe))) fresh.add(holder);
      }
      Set<Object> identities = Collections.newSetFromMap(new IdentityHashMap<>());
      identities.addAll(fresh);
      // Comparison is by reference, so equal-but-distinct holders count as changed. With 3 cached
      // and 3 fresh holders where one differs by identity, the field is rewritten and the info
      // line is logged.
      if (cached.size() == fresh.size() && identities.containsAll(cached)) return;

      Field cache = manager.getClass().getDeclaredField("learnableRecipes");
      cache.setAccessible(true);
      // List.copyOf rejects null elements with a NullPointerException, which the RuntimeException
      // branch below turns into a warning.
      cache.set(manager, List.copyOf(fresh));
      logger.info("Refreshed the vanilla recipe command list after CraftEngine registration.");
    } catch (ReflectiveOperationException | RuntimeException ex) {
      logger.warning("Could not refresh the vanilla recipe command list: " + ex);
    }
  }
}
