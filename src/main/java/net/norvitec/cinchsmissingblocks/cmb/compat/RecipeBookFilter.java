/*
 * Keeps the native recipe book's craftable marking for selected CraftEngine recipes in step with
 * what each player holds. After server load or a CraftEngine reload, reload reads the manager's
 * recipeToDisplay map by reflection. It keeps bundled keys that CraftEngine resolves to shaped,
 * shapeless or cooking recipes, storing their ingredient predicates and display objects. Join,
 * discovery, inventory and furnace events call queue, which schedules at most one refresh per
 * player at a time. refresh builds the player's item stock, checks each discovered recipe through
 * RecipeCraftability, and sends a recipe book add packet only for recipes whose craftable flag
 * differs from the one recorded in last.
 */
package net.norvitec.cinchsmissingblocks.cmb.compat;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.stream.Stream;

import net.norvitec.cinchsmissingblocks.cmb.CmbPlugin;
import net.norvitec.cinchsmissingblocks.cmb.scheduler.Schedulers;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;
import net.momirealms.craftengine.bukkit.item.BukkitItemManager;
import net.momirealms.craftengine.bukkit.item.recipe.BukkitRecipeManager;
import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.bukkit.util.ItemStackUtils;
import net.momirealms.craftengine.core.item.recipe.CustomCookingRecipe;
import net.momirealms.craftengine.core.item.recipe.CustomShapedRecipe;
import net.momirealms.craftengine.core.item.recipe.CustomShapelessRecipe;
import net.momirealms.craftengine.core.item.recipe.Ingredient;
import net.momirealms.craftengine.core.item.recipe.Recipe;
import net.momirealms.craftengine.core.item.recipe.UniqueIdItem;
import net.momirealms.craftengine.core.util.Key;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRecipeDiscoverEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Makes the plugin's CraftEngine recipes in the native recipe book show
 * whether the player can currently craft them from the items at hand.
 */
public final class RecipeBookFilter implements Listener {
  /**
   * ingredients holds one predicate per required item unit. displays holds the native display
   * objects for the recipe, each resent with its requirements rewritten.
   */
  private record BookRecipe(List<Predicate<UniqueIdItem>> ingredients,
                            List<Object> displays) {
  }

  private final CmbPlugin plugin;
  /**
   * UUIDs with a refresh scheduled but not yet run; a failed add tells queue to drop the repeat
   * request.
   */
  private final Set<UUID> pending = ConcurrentHashMap.newKeySet();
  /**
   * Last craftable flag sent to each player per recipe key; a missing key makes the next refresh
   * send that recipe whatever its value.
   */
  private final Map<UUID, Map<NamespacedKey, Boolean>> last = new ConcurrentHashMap<>();
  /**
   * Replaced as a whole immutable map on reload, so a refresh iterates one consistent snapshot.
   */
  private volatile Map<NamespacedKey, BookRecipe> recipes = Map.of();
  /**
   * Null until the first reload succeeds; refresh does nothing until then.
   */
  private volatile NativeBook nativeBook;
  /**
   * Lets warn log only the first failure; later ones are dropped.
   */
  private boolean warned;

  public RecipeBookFilter(CmbPlugin plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void load(ServerLoadEvent event) {
    reload();
  }

  @EventHandler
  public void reload(CraftEngineReloadEvent event) {
    reload();
  }

  private void reload() {
    // Runs on the global scheduler with a two-tick delay, not inline in the event.
    Schedulers.globalLater(plugin, () -> {
      try {
        Object manager = BukkitRecipeManager.minecraftRecipeManager();
        Field field;
        try {
          field = manager.getClass().getDeclaredField("recipeToDisplay");
        } catch (NoSuchFieldException unsupported) {
          // Returns silently when the manager lacks this field, leaving the previous recipes and
          // adapter in place.
          return;
        }
        field.setAccessible(true);

        Map<NamespacedKey, BookRecipe> found = new HashMap<>();
        // Built from the manager's class loader so the native classes resolve; if any is missing,
        // the constructor throws and the whole reload ends in warn.
        NativeBook adapter = new NativeBook(manager.getClass().getClassLoader());
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) field.get(manager)).entrySet()) {
          NamespacedKey key = adapter.key(entry.getKey());
          if (key == null || !isBundled(key)) continue; // leave foreign recipes vanilla

          Optional<Recipe> recipe = BukkitCraftEngine.instance().recipeManager()
              .recipeById(Key.of(key.toString()));
          if (recipe.isEmpty()) continue;
          List<Predicate<UniqueIdItem>> ingredients = requirements(recipe.get());
          // A null result means the recipe type is not shaped, shapeless or cooking, so the entry
          // keeps vanilla behaviour.
          if (ingredients == null) continue;

          List<Object> displays = new ArrayList<>();
          for (Object info : (List<?>) entry.getValue()) {
            displays.add(info.getClass().getMethod("display").invoke(info));
          }
          found.put(key, new BookRecipe(ingredients, List.copyOf(displays)));
        }

        // The adapter and map are published before last is cleared and players are queued. Each
        // online player then gets every discovered recipe resent against the new data.
        nativeBook = adapter;
        recipes = Map.copyOf(found);
        last.clear();
        Bukkit.getOnlinePlayers().forEach(this::queue);
      } catch (ReflectiveOperationException | RuntimeException error) {
        warn(error);
      }
    }, 2L);
  }

  /**
   * Accepts the whole cinchsmissingblocks namespace plus exactly two vanilla keys; every other
   * recipe is ignored.
   */
  private boolean isBundled(NamespacedKey key) {
    return key.getNamespace().equals("cinchsmissingblocks")
        || key.toString().equals("minecraft:red_nether_bricks")
        || key.toString().equals("minecraft:nether_brick_fence");
  }

  private static List<Predicate<UniqueIdItem>> requirements(Recipe recipe) {
    List<Ingredient> slots;
    if (recipe instanceof CustomShapedRecipe shaped) {
      // The parsed pattern yields one Optional per grid cell, and empty cells are dropped. For
      // example, a 2x2 pattern with one blank cell gives three ingredients.
      slots = Stream.of(shaped.parsedPattern().ingredients()).flatMap(Optional::stream).toList();
    } else if (recipe instanceof CustomShapelessRecipe shapeless) {
      slots = shapeless.ingredientsInUse();
    } else if (recipe instanceof CustomCookingRecipe cooking) {
      slots = cooking.ingredientsInUse();
    } else {
      // Null, not an empty list, marks an unsupported type; an empty list would read as always
      // craftable.
      return null;
    }

    List<Predicate<UniqueIdItem>> result = new ArrayList<>();
    for (Ingredient ingredient : slots) {
      // Repeats the ingredient count times, so an ingredient with count 2 needs two separate units
      // from the stock.
      for (int count = 0; count < ingredient.count(); count++) {
        result.add(ingredient);
      }
    }
    return List.copyOf(result);
  }

  @EventHandler
  public void join(PlayerJoinEvent event) {
    queue(event.getPlayer());
  }

  @EventHandler(ignoreCancelled = true)
  public void discover(PlayerRecipeDiscoverEvent event) {
    Map<NamespacedKey, Boolean> previous = last.get(event.getPlayer().getUniqueId());
    // Dropping the key forces the queued refresh to send this recipe even if its craftable flag
    // has not changed.
    if (previous != null) previous.remove(event.getRecipe());
    queue(event.getPlayer());
  }

  @EventHandler
  public void slot(PlayerInventorySlotChangeEvent event) {
    queue(event.getPlayer());
  }

  @EventHandler(ignoreCancelled = true)
  public void open(InventoryOpenEvent event) {
    if (event.getPlayer() instanceof Player player) queue(player);
  }

  /**
   * Monitor priority, and queue only schedules the work, so the refresh reads the inventory after
   * other listeners have decided the click.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void click(InventoryClickEvent event) {
    if (event.getWhoClicked() instanceof Player player) queue(player);
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void drag(InventoryDragEvent event) {
    if (event.getWhoClicked() instanceof Player player) queue(player);
  }

  @EventHandler
  public void close(InventoryCloseEvent event) {
    if (event.getPlayer() instanceof Player player) queue(player);
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void smelt(FurnaceSmeltEvent event) {
    // A furnace state's inventory is used to find its viewers, since the smelt changes what they
    // can cook.
    if (event.getBlock().getState() instanceof Furnace furnace) {
      viewers(furnace.getInventory());
    }
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void move(InventoryMoveItemEvent event) {
    if (event.getSource() instanceof FurnaceInventory) viewers(event.getSource());
    if (event.getDestination() instanceof FurnaceInventory) viewers(event.getDestination());
  }

  private void viewers(Inventory inventory) {
    inventory.getViewers().forEach(viewer -> {
      if (viewer instanceof Player player) queue(player);
    });
  }

  @EventHandler
  public void quit(PlayerQuitEvent event) {
    // Clearing both maps means a rejoin starts with no pending task and a full resend.
    pending.remove(event.getPlayer().getUniqueId());
    last.remove(event.getPlayer().getUniqueId());
  }

  private void queue(Player player) {
    // A player already pending is skipped, so a burst of events costs one refresh.
    if (!pending.add(player.getUniqueId())) return;
    Schedulers.entity(plugin, player,
        () -> {
          // pending is cleared before refreshing, so events during the refresh can queue another
          // one.
          pending.remove(player.getUniqueId());
          if (player.isOnline()) refresh(player);
        },
        () -> pending.remove(player.getUniqueId()));
  }

  private void refresh(Player player) {
    // The volatile field is read once so a concurrent reload cannot swap the adapter mid-refresh.
    NativeBook adapter = nativeBook;
    if (adapter == null) return;
    try {
      List<RecipeCraftability.Stock<UniqueIdItem>> inventory = new ArrayList<>();
      // Storage slots pass through the usable check; protect is true only here.
      for (ItemStack stack : player.getInventory().getStorageContents()) add(inventory, stack, adapter, true);
      // items already placed in the crafting grid or furnace input count too
      if (player.getOpenInventory().getTopInventory() instanceof CraftingInventory crafting) {
        // Grid and furnace input items are added without the usable check.
        for (ItemStack stack : crafting.getMatrix()) add(inventory, stack, adapter, false);
      } else if (player.getOpenInventory().getTopInventory() instanceof FurnaceInventory furnace) {
        add(inventory, furnace.getSmelting(), adapter, false);
      }

      Map<NamespacedKey, Boolean> previous = last.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>());
      List<Object> updates = new ArrayList<>();
      Map<NamespacedKey, Boolean> sent = new HashMap<>();
      for (Map.Entry<NamespacedKey, BookRecipe> entry : recipes.entrySet()) {
        // Undiscovered recipes are also dropped from previous, so they are sent once the player
        // discovers them.
        if (!player.hasDiscoveredRecipe(entry.getKey())) {
          previous.remove(entry.getKey());
          continue; // add only recipes actually shown in the book
        }
        boolean craftable = RecipeCraftability.canCraft(entry.getValue().ingredients(), inventory);
        // Skips unchanged values: previous true with craftable true is skipped, while previous
        // null with craftable false is sent.
        if (Boolean.valueOf(craftable).equals(previous.get(entry.getKey()))) continue;
        for (Object display : entry.getValue().displays()) {
          updates.add(adapter.entry(display, craftable));
        }
        sent.put(entry.getKey(), craftable);
      }
      if (!updates.isEmpty()) {
        // The packet is sent only when at least one recipe changed, with false as the
        // constructor's boolean argument.
        BukkitAdaptor.adapt(player).sendPacket(adapter.packet.newInstance(updates, false), false);
      }
      // previous is updated only after the send, so a failure above leaves it untouched and the
      // next refresh retries.
      previous.putAll(sent);
    } catch (ReflectiveOperationException | RuntimeException error) {
      warn(error);
    }
  }

  private static void add(List<RecipeCraftability.Stock<UniqueIdItem>> inventory, ItemStack stack,
                          NativeBook adapter, boolean protect) throws ReflectiveOperationException {
    // Null and air stacks are skipped, and protected stacks the native usable check rejects are
    // skipped too.
    if (stack == null || stack.getType().isAir() || (protect && !adapter.usable(stack))) return;
    // The stack amount becomes the stock count that canCraft spends.
    inventory.add(new RecipeCraftability.Stock<>(
        UniqueIdItem.of(BukkitItemManager.instance().wrap(stack)), stack.getAmount()));
  }

  private void warn(Exception error) {
    if (warned) return;
    warned = true;
    plugin.getLogger().log(Level.WARNING, "Could not synchronize custom recipe craftability", error);
  }

  /**
   * Holds the native recipe book packet and entry constructors and the inventory check, all
   * resolved once per reload.
   */
  private static final class NativeBook {
    final Constructor<?> packet;
    final Constructor<?> entry;
    final Method usable;

    NativeBook(ClassLoader loader) throws ReflectiveOperationException {
      Class<?> type = Class.forName("net.minecraft.network.protocol.game.ClientboundRecipeBookAddPacket",
          true, loader);
      packet = type.getConstructor(List.class, boolean.class);
      Class<?> entryType = Class.forName(type.getName() + "$Entry", true, loader);
      Constructor<?> selected = null;
      // Takes the first public two-parameter constructor of the nested Entry class and throws when
      // none exists.
      for (Constructor<?> constructor : entryType.getConstructors()) {
        if (constructor.getParameterCount() == 2) {
          selected = constructor;
          break;
        }
      }
      if (selected == null) throw new NoSuchMethodException("Recipe book entry constructor");
      entry = selected;
      // isUsableForCrafting is resolved with a native ItemStack parameter and later invoked with a
      // null receiver, so it is called as a static method.
      usable = Class.forName("net.minecraft.world.entity.player.Inventory", true, loader)
          .getMethod("isUsableForCrafting",
              Class.forName("net.minecraft.world.item.ItemStack", true, loader));
    }

    NamespacedKey key(Object resourceKey) throws ReflectiveOperationException {
      Method location;
      try {
        // Tries identifier() first and falls back to location(). NamespacedKey.fromString returns
        // null for an unparseable string, and reload then skips that entry.
        location = resourceKey.getClass().getMethod("identifier");
      } catch (NoSuchMethodException older) {
        location = resourceKey.getClass().getMethod("location");
      }
      return NamespacedKey.fromString(location.invoke(resourceKey).toString());
    }

    boolean usable(ItemStack stack) throws ReflectiveOperationException {
      return Boolean.TRUE.equals(usable.invoke(null, ItemStackUtils.unwrap(stack)));
    }

    Object entry(Object display, boolean craftable) throws ReflectiveOperationException {
      // Rebuilds the display record through its canonical constructor, copying every component
      // except craftingRequirements. That component becomes Optional.of(List.of()) when craftable
      // and Optional.empty() otherwise.
      RecordComponent[] components = display.getClass().getRecordComponents();
      Object[] values = new Object[components.length];
      Class<?>[] types = new Class<?>[components.length];
      for (int index = 0; index < components.length; index++) {
        types[index] = components[index].getType();
        values[index] = components[index].getName().equals("craftingRequirements")
            ? (craftable ? Optional.of(List.of()) : Optional.empty())
            : components[index].getAccessor().invoke(display);
      }
      Object accurate = display.getClass().getConstructor(types).newInstance(values);
      return entry.newInstance(accurate, (byte) 0);
    }
  }
}
