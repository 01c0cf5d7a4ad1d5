/*
 * Narrows the recipe choices a stonecutter shows, so that a recipe listed in the ingredients map
 * appears only when the input's item id is one of its allowed ids. Opening a stonecutter records a
 * Session tied to the server menu and schedules a refresh. Each result preparation refreshes
 * again, rebuilding the menu's recipe list through reflection on server internals. When the input
 * has changed, the refresh also sends a filtered recipe packet and a fresh input slot to the
 * client. Closing the menu sends the full stonecutter recipe set back, and quitting just drops the
 * session; the reflected handles are resolved on the first open and shared by all sessions.
 */
package net.norvitec.cinchsmissingblocks.cmb.compat;

import com.destroystokyo.paper.event.inventory.PrepareResultEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.norvitec.cinchsmissingblocks.cmb.scheduler.Schedulers;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.bukkit.item.recipe.BukkitRecipeManager;
import net.momirealms.craftengine.bukkit.plugin.user.BukkitServerPlayer;
import net.momirealms.craftengine.bukkit.util.ItemStackUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.StonecutterInventory;
import org.bukkit.plugin.Plugin;

public final class StonecutterRecipeFilter implements Listener {
    private final Plugin plugin;
    /**
     * Keys are recipe ids in the form NativeStonecutter.key produces; values are the input item
     * ids allowed to show that recipe. A recipe absent from this map is never hidden.
     */
    private final Map<String, Set<String>> ingredients;
    /**
     * Holds one session per player, replaced whenever the same player opens another stonecutter.
     */
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    private NativeStonecutter nativeMenu;
    /**
     * Set when a required server class cannot be found; from then on every open is ignored.
     */
    private boolean unsupported;
    /**
     * Limits logging to the first failure for the life of this listener.
     */
    private boolean warned;

    public StonecutterRecipeFilter(Plugin plugin, Map<String, Set<String>> ingredients) {
        this.plugin = plugin;
        this.ingredients = ingredients;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void open(InventoryOpenEvent event) {
        if (event.getView().getType() != InventoryType.STONECUTTER || !(event.getPlayer() instanceof Player player) || unsupported) return;
        try {
            // Built lazily on the first open. If the constructor throws, the field stays null and
            // the next open tries again; a missing class is caught below and disables filtering
            // for good.
            if (nativeMenu == null) nativeMenu = new NativeStonecutter();
            // getHandle exposes the server-side menu object that the reflected fields are read
            // from and written to.
            Object handle = event.getView().getClass().getMethod("getHandle").invoke(event.getView());
            Session session = new Session(handle);
            sessions.put(player.getUniqueId(), session);
            // The identity check skips the refresh if a later open has already replaced this
            // session. The second callback removes only this exact session, so a newer one
            // survives.
            Schedulers.entity(plugin, player, () -> {
                if (sessions.get(player.getUniqueId()) == session) refresh(player, session);
            }, () -> sessions.remove(player.getUniqueId(), session));
        } catch (ClassNotFoundException oldProtocol) {
            unsupported = true;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void prepare(PrepareResultEvent event) {
        if (!(event.getInventory() instanceof StonecutterInventory) || !(event.getView().getPlayer() instanceof Player player)) return;
        Session session = sessions.get(player.getUniqueId());
        // The result is cleared only when refresh reports a new input, which drops any output
        // computed for the previous recipe list.
        if (session != null && refresh(player, session)) event.setResult(null);
    }

    /**
     * Returns true only when the input item id differs from the last one applied, after the
     * filtered list has been pushed to the client. An unchanged input returns false, and the
     * menu's list is rewritten if the server swapped it. Errors are logged once and yield false.
     */
    private boolean refresh(Player player, Session session) {
        if (!(player.getOpenInventory().getTopInventory() instanceof StonecutterInventory inventory)) return false;
        try {
            ItemStack input = inventory.getInputItem();
            // An empty slot gives an empty id, a custom item its registered id, and a vanilla item
            // its material key, such as minecraft:stone.
            String id = input == null || input.getType().isAir() ? ""
                    : CraftEngineItems.isCustomItem(input) ? CraftEngineItems.getCustomItemId(input).asString() : input.getType().getKey().toString();
            boolean changed = !id.equals(session.input);
            // This is a reference comparison: if the input is the same and the menu still holds
            // the list written last time, there is nothing to redo.
            if (!changed && nativeMenu.visible.get(session.menu) == session.filtered) return false;
            Object recipeManager = BukkitRecipeManager.minecraftRecipeManager();
            Object all = nativeMenu.all.invoke(recipeManager);
            List<Object> filtered = new ArrayList<>();
            for (Object recipe : (List<?>) nativeMenu.entries.invoke(all)) {
                String key = nativeMenu.key(recipe);
                Set<String> required = ingredients.get(key);
                // For example, a recipe mapped to {minecraft:stone} is kept for a stone input and
                // dropped for granite, while an unmapped recipe stays for every input.
                if (required == null || required.contains(id)) filtered.add(recipe);
            }
            Object availableRecipes = nativeMenu.set.newInstance(filtered);
            Object unwrapped = ItemStackUtils.unwrap(input == null ? new ItemStack(Material.AIR) : input);
            // selectByInput narrows the filtered set to the entries usable with the current stack,
            // and that result replaces the list the menu computed itself.
            session.filtered = nativeMenu.select.invoke(availableRecipes, unwrapped);
            nativeMenu.visible.set(session.menu, session.filtered);
            if (changed) {
                Object selected = nativeMenu.selected.get(session.menu);
                // Resetting the selected index to -1 and clearing the result stops a choice made
                // in the old list from pointing at a different recipe in the new one.
                nativeMenu.setSelected.invoke(selected, -1);
                inventory.setResult(null);
                // The client builds its stonecutter list from this recipe packet, so it must
                // receive the filtered set together with the synchronized item properties.
                Object packet = nativeMenu.packet.newInstance(nativeMenu.properties.invoke(recipeManager), availableRecipes);
                BukkitServerPlayer user = BukkitAdaptor.adapt(player);
                user.sendPacket(packet, false);
                // The container id and state id tie the slot packets below to this open menu.
                int container = nativeMenu.container.getInt(session.menu);
                int state = (int) nativeMenu.state.invoke(session.menu);
                // Clear and resend the input slot so the client rebuilds its recipe list
                user.sendPacket(nativeMenu.slot.newInstance(container, state, 0, ItemStackUtils.unwrap(new ItemStack(Material.AIR))), false);
                user.sendPacket(nativeMenu.slot.newInstance(container, state, 0, unwrapped), false);
                // The id is recorded last, so a failure above leaves the old id in place and the
                // next refresh treats the input as changed again.
                session.input = id;
            }
            return changed;
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void close(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player) || event.getView().getType() != InventoryType.STONECUTTER) return;
        Session active = sessions.get(player.getUniqueId());
        if (active == null) return;
        try {
            Object handle = event.getView().getClass().getMethod("getHandle").invoke(event.getView());
            // A close event for an older view that has since been replaced neither restores nor
            // removes the current session.
            if (active.menu == handle) restore(player);
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        // The session is dropped without sending the full recipe list, because the player is
        // leaving.
        sessions.remove(event.getPlayer().getUniqueId());
    }

    private void restore(Player player) {
        // Removing the session first makes a second restore for the same player do nothing.
        // Without reflected handles or an online player, there is nothing to send.
        if (sessions.remove(player.getUniqueId()) == null || nativeMenu == null || !player.isOnline()) return;
        try {
            Object recipeManager = BukkitRecipeManager.minecraftRecipeManager();
            // Resends the unfiltered stonecutter recipes, so the client's list is no longer
            // limited to the last filtered set.
            BukkitAdaptor.adapt(player).sendPacket(nativeMenu.packet.newInstance(nativeMenu.properties.invoke(recipeManager), nativeMenu.all.invoke(recipeManager)), false);
        } catch (ReflectiveOperationException | RuntimeException error) {
            warn(error);
        }
    }

    private void warn(Exception error) {
        if (warned) return;
        warned = true;
        plugin.getLogger().log(Level.WARNING, "Could not filter custom stonecutter choices", error);
    }

    /**
     * Per-open state: the server menu handle, the last applied input id, and the exact list object
     * written into the menu, which refresh compares by reference.
     */
    private static final class Session {
        final Object menu;
        String input;
        Object filtered;

        Session(Object menu) {
            this.menu = menu;
        }
    }

    /**
     * Holds reflected constructors, methods and fields of the server's stonecutter menu,
     * recipe-set and packet classes.
     */
    private static final class NativeStonecutter {
        final Constructor<?> set;
        final Constructor<?> packet;
        final Constructor<?> slot;
        final Method all;
        final Method entries;
        final Method select;
        final Method properties;
        final Method state;
        final Method setSelected;
        final Field visible;
        final Field selected;
        final Field container;

        NativeStonecutter() throws ReflectiveOperationException {
            // Classes are loaded through the loader that holds the server's recipe manager, so
            // they match the objects passed to them.
            ClassLoader loader = BukkitRecipeManager.minecraftRecipeManager().getClass().getClassLoader();
            Class<?> setType = Class.forName("net.minecraft.world.item.crafting.SelectableRecipe$SingleInputSet", true, loader);
            Class<?> item = Class.forName("net.minecraft.world.item.ItemStack", true, loader);
            Class<?> menu = Class.forName("net.minecraft.world.inventory.StonecutterMenu", true, loader);
            Class<?> manager = BukkitRecipeManager.minecraftRecipeManager().getClass();
            set = setType.getConstructor(List.class);
            entries = setType.getMethod("entries");
            select = setType.getMethod("selectByInput", item);
            all = manager.getMethod("stonecutterRecipes");
            properties = manager.getMethod("getSynchronizedItemProperties");
            packet = Class.forName("net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket", true, loader).getConstructor(Map.class, setType);
            slot = Class.forName("net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket", true, loader)
                    .getConstructor(int.class, int.class, int.class, item);
            // Both menu fields are private, so access is opened explicitly.
            visible = menu.getDeclaredField("recipesForInput");
            visible.setAccessible(true);
            selected = menu.getDeclaredField("selectedRecipeIndex");
            selected.setAccessible(true);
            setSelected = Class.forName("net.minecraft.world.inventory.DataSlot", true, loader).getMethod("set", int.class);
            container = menu.getField("containerId");
            state = menu.getMethod("getStateId");
        }

        /**
         * Follows entry.recipe().recipe() to an optional holder and returns its id as text, such
         * as namespace:path. An entry with no holder yields an empty key.
         */
        String key(Object entry) throws ReflectiveOperationException {
            Object display = entry.getClass().getMethod("recipe").invoke(entry);
            Optional<?> holder = (Optional<?>) display.getClass().getMethod("recipe").invoke(display);
            if (holder.isEmpty()) return "";
            Object id = holder.get().getClass().getMethod("id").invoke(holder.get());
            Method location;
            // Newer servers name the accessor "identifier", older ones "location"
            try {
                location = id.getClass().getMethod("identifier");
            } catch (NoSuchMethodException oldName) {
                location = id.getClass().getMethod("location");
            }
            return location.invoke(id).toString();
        }
    }
}
