/*
 * Grants recipe advancements from a bundled JSON of definitions. Each one is registered with Paper
 * as a copy whose criteria never fire on their own. This listener awards those criteria itself:
 * when a player holds a matching item (on a slot change or an inventory scan) or discovers a
 * matching recipe. register runs one tick after each CraftEngine reload. It skips definitions
 * whose reward recipes are missing, rebuilds the item and recipe indexes, and then rescans every
 * online player.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.norvitec.cinchsmissingblocks.cmb.compat.RecipeBookCompat;
import net.norvitec.cinchsmissingblocks.cmb.scheduler.Schedulers;
import net.momirealms.craftengine.bukkit.api.CraftEngineItems;
import net.momirealms.craftengine.bukkit.api.event.CraftEngineReloadEvent;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.UnsafeValues;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRecipeDiscoverEvent;
import org.bukkit.inventory.ItemStack;

public final class RecipeAdvancements implements Listener {

    private record Unlock(NamespacedKey advancement, String criterion, List<NamespacedKey> recipes) {
    }

    private final CmbPlugin plugin;
    /**
     * Keyed by the server-side key produced by nativeKey; insertion order keeps the file's order.
     */
    private final Map<NamespacedKey, JsonObject> definitions = new LinkedHashMap<>();
    /**
     * Maps an item id (a CraftEngine custom id or a vanilla material key) to the criteria that
     * item satisfies; register replaces it as a whole.
     */
    private Map<String, List<Unlock>> byItem = Map.of();
    private Map<NamespacedKey, List<Unlock>> byRecipe = Map.of();

    public RecipeAdvancements(CmbPlugin plugin) throws IOException {
        this.plugin = plugin;
        try (InputStream in = plugin.getResource("pack/intermediate/recipe-advancements.json")) {
            if (in == null) throw new IOException("Bundled recipe advancements are missing");
            JsonObject root = JsonParser.parseString(new String(in.readAllBytes(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // Each top-level key names an advancement, and its "advancement" object holds the
            // definition.
            root.entrySet().forEach(entry -> definitions.put(nativeKey(entry.getKey()),
                    entry.getValue().getAsJsonObject().getAsJsonObject("advancement")));
        }
    }

    static NamespacedKey nativeKey(String source) {
        NamespacedKey key = NamespacedKey.fromString(source);
        if (key == null) throw new IllegalArgumentException("Invalid advancement key: " + source);
        // For example, minecraft:recipes/misc/oak_slab becomes
        // cinchsmissingblocks:recipes/vanilla/misc/oak_slab. Keys in any other namespace pass
        // through unchanged.
        return key.getNamespace().equals("minecraft")
                ? new NamespacedKey("cinchsmissingblocks", "recipes/vanilla/" + key.getKey().replaceFirst("^recipes/", ""))
                : key;
    }

    static JsonObject nativeDefinition(JsonObject source) {
        JsonObject out = source.deepCopy();
        // Every criterion becomes minecraft:impossible with no conditions, so the server never
        // grants it by itself and award does instead. Working on a deep copy keeps the conditions
        // that register still reads for indexing.
        for (JsonElement value : out.getAsJsonObject("criteria").asMap().values()) {
            JsonObject criterion = value.getAsJsonObject();
            criterion.addProperty("trigger", "minecraft:impossible");
            criterion.remove("conditions");
        }
        return out;
    }

    @EventHandler
    public void onReload(CraftEngineReloadEvent event) {
        // Runs one tick later, so register sees the recipes as they stand after the event has
        // returned.
        Schedulers.globalLater(plugin, this::register, 1L);
    }

    private void register() {
        RecipeBookCompat.refresh(plugin.getLogger());
        Map<NamespacedKey, String> pending = new LinkedHashMap<>();
        Map<String, List<Unlock>> index = new HashMap<>();
        Map<NamespacedKey, List<Unlock>> recipeIndex = new HashMap<>();
        int active = 0;
        for (var entry : definitions.entrySet()) {
            JsonObject source = entry.getValue();
            List<NamespacedKey> recipes = new ArrayList<>();
            for (JsonElement reward : source.getAsJsonObject("rewards").getAsJsonArray("recipes")) {
                recipes.add(NamespacedKey.fromString(reward.getAsString()));
            }
            // A definition counts only if every reward recipe key parses and exists on the server;
            // otherwise it is neither loaded nor indexed.
            if (recipes.stream().anyMatch(key -> key == null || Bukkit.getRecipe(key) == null)) continue;
            active++;
            // Advancements already known from an earlier reload are indexed again but not loaded
            // again.
            if (Bukkit.getAdvancement(entry.getKey()) == null) pending.put(entry.getKey(), nativeDefinition(source).toString());
            for (var criterion : source.getAsJsonObject("criteria").entrySet()) {
                JsonObject body = criterion.getValue().getAsJsonObject();
                Unlock unlock = new Unlock(entry.getKey(), criterion.getKey(), List.copyOf(recipes));
                // recipe_unlocked criteria are indexed by recipe. Any other trigger is read as an
                // item criterion whose first items predicate holds either one id or an array of
                // ids.
                if (body.get("trigger").getAsString().equals("minecraft:recipe_unlocked")) {
                    NamespacedKey recipe = NamespacedKey.fromString(body.getAsJsonObject("conditions")
                            .get("recipe").getAsString());
                    recipeIndex.computeIfAbsent(recipe, ignored -> new ArrayList<>()).add(unlock);
                    continue;
                }
                JsonElement items = body.getAsJsonObject("conditions").getAsJsonArray("items")
                        .get(0).getAsJsonObject().get("items");
                if (items.isJsonArray()) {
                    items.getAsJsonArray().forEach(item -> index.computeIfAbsent(item.getAsString(),
                            ignored -> new ArrayList<>()).add(unlock));
                } else {
                    index.computeIfAbsent(items.getAsString(), ignored -> new ArrayList<>()).add(unlock);
                }
            }
        }
        try {
            loadTransient(pending);
            // The indexes are swapped in only after loading succeeds; if loading fails, the
            // previous ones stay in use.
            byItem = Map.copyOf(index);
            byRecipe = Map.copyOf(recipeIndex);
            plugin.getLogger().info("Registered " + active + " recipe advancements from the mod.");
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Rescans each player on their own entity scheduler, so items already held can
                // earn criteria under the new indexes.
                Schedulers.entity(plugin, player, () -> scan(player), null);
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            plugin.getLogger().log(Level.SEVERE, "Could not register recipe advancements", ex);
        }
    }

    private static void loadTransient(Map<NamespacedKey, String> pending) throws ReflectiveOperationException {
        if (pending.isEmpty()) return;
        UnsafeValues unsafe = Bukkit.getUnsafe();
        try {
            // Paper's batch loader is found by reflection; if it is absent, advancements are
            // loaded one at a time.
            var batch = UnsafeValues.class.getMethod("loadAdvancements", Map.class, boolean.class);
            Object result = batch.invoke(unsafe, pending, false);
            // A returned list whose size differs from the request counts as a failure.
            if (result instanceof List<?> loaded && loaded.size() != pending.size()) {
                throw new IllegalStateException("Some recipe advancements failed to load");
            }
        } catch (NoSuchMethodException olderPaper) {
            for (var entry : pending.entrySet()) {
                try {
                    if (unsafe.loadAdvancement(entry.getKey(), entry.getValue()) == null) {
                        throw new IllegalStateException("Could not load " + entry.getKey());
                    }
                } finally {
                    unsafe.removeAdvancement(entry.getKey());
                }
            }
        } catch (InvocationTargetException ex) {
            // Unwraps Paper's exception; register catches the resulting IllegalStateException as a
            // RuntimeException and logs it.
            throw new IllegalStateException("Paper rejected the recipe advancements", ex.getCause());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryChange(PlayerInventorySlotChangeEvent event) {
        if (!event.shouldTriggerAdvancements()) return;
        obtain(event.getPlayer(), event.getNewItemStack());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Schedulers.entity(plugin, event.getPlayer(), () -> scan(event.getPlayer()), null);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRecipeDiscover(PlayerRecipeDiscoverEvent event) {
        // Keys come from recipe_unlocked criteria; awarding runs on the player's entity scheduler.
        List<Unlock> unlocks = byRecipe.getOrDefault(event.getRecipe(), List.of());
        if (unlocks.isEmpty()) return;
        Schedulers.entity(plugin, event.getPlayer(), () -> {
            for (Unlock unlock : unlocks) award(event.getPlayer(), unlock);
        }, null);
    }

    private void scan(Player player) {
        for (ItemStack item : player.getInventory().getContents()) obtain(player, item);
    }

    private void obtain(Player player, ItemStack item) {
        if (item == null || item.getType().isAir()) return;
        // Custom items resolve to their CraftEngine id and all others to the material key, such as
        // minecraft:oak_log, so both kinds match the item strings indexed from the JSON.
        String id = CraftEngineItems.isCustomItem(item) ? CraftEngineItems.getCustomItemId(item).asString()
                : item.getType().getKey().toString();
        for (Unlock unlock : byItem.getOrDefault(id, List.of())) award(player, unlock);
    }

    private void award(Player player, Unlock unlock) {
        // Checked again because recipes may have been removed since the last register; in that
        // case nothing is awarded.
        if (unlock.recipes().stream().anyMatch(key -> Bukkit.getRecipe(key) == null)) return;
        Advancement advancement = Bukkit.getAdvancement(unlock.advancement());
        if (advancement == null) return;
        AdvancementProgress progress = player.getAdvancementProgress(advancement);
        // Completed advancements are left alone; otherwise only this one criterion is granted.
        if (!progress.isDone()) progress.awardCriteria(unlock.criterion());
    }
}
