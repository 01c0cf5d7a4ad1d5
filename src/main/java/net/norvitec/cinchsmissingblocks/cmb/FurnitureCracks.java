/*
 * Shows a player crack overlays on the CraftEngine furniture they are mining. It spawns a hidden
 * item display that copies each furniture element whose item id has a shape in mining-models.json,
 * and it shows that display only to the miner. update is called with the current progress. It
 * rereads the shape table when the file's timestamp changes. While the same furniture and snapshot
 * stay targeted, it keeps the player's overlay and swaps item models only when the stage changes;
 * in any other case it clears the overlay and spawns a new one. Overlays are keyed by player UUID,
 * and clear and clearAll remove their display entities.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.momirealms.craftengine.bukkit.entity.furniture.BukkitFurniture;
import net.momirealms.craftengine.bukkit.entity.furniture.element.ItemDisplayFurnitureElement;
import net.momirealms.craftengine.bukkit.entity.furniture.element.ItemDisplayFurnitureElementConfig;
import net.momirealms.craftengine.core.entity.furniture.element.FurnitureElement;
import net.momirealms.craftengine.core.util.VersionHelper;
import net.momirealms.craftengine.core.world.WorldPosition;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Crack overlays for furniture, drawn from the mining models in CraftEngine's
 * intermediate resources and reread whenever that file changes.
 */
final class FurnitureCracks {

    /**
     * One spawned display, plus the shape name needed to rebuild its item when the stage changes.
     */
    private record Part(ItemDisplay entity, String shape) {
    }

    /**
     * The overlay a player is currently shown. snapshot is compared by identity to tell whether
     * the furniture changed after the parts were spawned.
     */
    private record Overlay(UUID target, Object snapshot, List<Part> parts, int stage) {
    }

    private final CmbPlugin plugin;
    private final Map<UUID, Overlay> overlays = new ConcurrentHashMap<>();
    /**
     * Maps a furniture item id to a shape name. reload replaces the whole map with an immutable
     * copy.
     */
    private volatile Map<String, String> shapes = Map.of();
    private final Path file;
    private final Method itemModel;
    private final Method clientProtocol;
    private final Object viaApi;
    /**
     * Starts at the lowest long, so the first reload always reads the file, even when the file is
     * missing (stamp -1).
     */
    private long modified = Long.MIN_VALUE;

    FurnitureCracks(CmbPlugin plugin) {
        this.plugin = plugin;
        // Resolves to the CraftEngine folder that sits beside this plugin's data folder.
        this.file = plugin.getDataFolder().toPath().getParent()
                .resolve("CraftEngine/resources/cinchsmissingblocks/intermediate/mining-models.json");
        Method method;
        try {
            method = ItemMeta.class.getMethod("setItemModel", NamespacedKey.class);
        } catch (NoSuchMethodException olderClientModels) {
            method = null;
        }
        // A null itemModel makes update do nothing. That happens below 1.21.4 or when ItemMeta has
        // no setItemModel.
        this.itemModel = VersionHelper.isOrAbove1_21_4 ? method : null;

        Method protocol = null;
        Object api = null;
        Plugin via = Bukkit.getPluginManager().getPlugin("ViaVersion");
        if (via != null) {
            try {
                // Via's classes are looked up through Via's own class loader, since this plugin's
                // loader need not see them.
                ClassLoader loader = via.getClass().getClassLoader();
                api = Class.forName("com.viaversion.viaversion.api.Via", true, loader)
                        .getMethod("getAPI").invoke(null);
                protocol = Class.forName("com.viaversion.viaversion.api.ViaAPI", true, loader)
                        .getMethod("getPlayerVersion", UUID.class);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Via API unavailable: supportsModels then treats clients as unsupported.
            }
        }
        this.clientProtocol = protocol;
        this.viaApi = api;
    }

    void update(Player player, BukkitFurniture furniture, double progress) {
        if (itemModel == null || !supportsModels(player)) return;
        reload();
        UUID id = player.getUniqueId();
        int stage = MiningProgress.stage(progress);
        Overlay old = overlays.get(id);
        // Same furniture and the very same snapshot object means the spawned parts still match, so
        // at most their items need to change.
        if (old != null && old.target.equals(furniture.uuid()) && old.snapshot == furniture.snapshotState()) {
            if (old.stage == stage) return;
            old.parts.forEach(part -> part.entity.setItemStack(item(part.shape, stage)));
            // Overlay is immutable, so a stage change stores a new record that shares the same
            // parts list.
            overlays.put(id, new Overlay(old.target, old.snapshot, old.parts, stage));
            return;
        }
        // A new target, changed furniture or no overlay at all removes the old entities before
        // fresh ones are spawned.
        clear(id);
        List<Part> parts = new ArrayList<>();
        for (FurnitureElement element : furniture.elements()) {
            if (!(element instanceof ItemDisplayFurnitureElement display)) continue;
            String shape = shapes.get(display.config.itemId.asString());
            // Elements with no mining shape get no part; if none match, the overlay holds an empty
            // list and is still reused.
            if (shape == null) continue;
            WorldPosition pos = display.position;
            ItemDisplayFurnitureElementConfig config = display.config;
            Location location = new Location(furniture.location().getWorld(), pos.x, pos.y, pos.z, pos.yRot, pos.xRot);
            ItemDisplay crack = location.getWorld()
                    .spawn(location, ItemDisplay.class, entity -> {
                        // Not saved with the chunk and hidden from everyone; showEntity below
                        // reveals it to the miner alone.
                        entity.setPersistent(false);
                        entity.setVisibleByDefault(false);
                        // Copying the element's display context, translation, rotation and scale
                        // lays the crack model exactly over the furniture model.
                        entity.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.valueOf(config.displayContext.name()));
                        entity.setTransformation(new Transformation(new Vector3f(config.translation),
                                new Quaternionf(config.rotation), new Vector3f(config.scale), new Quaternionf()));
                        entity.setViewRange(0.5f);
                        entity.setShadowRadius(0f);
                        entity.setShadowStrength(0f);
                        entity.setItemStack(item(shape, stage));
                    });
            player.showEntity(plugin, crack);
            parts.add(new Part(crack, shape));
        }
        overlays.put(id, new Overlay(furniture.uuid(), furniture.snapshotState(), parts, stage));
    }

    private boolean supportsModels(Player player) {
        if (clientProtocol == null) {
            // No Via API: clients speak the server's own version, unless ViaVersion
            // is installed but its API could not be read.
            return Bukkit.getPluginManager().getPlugin("ViaVersion") == null;
        }
        try {
            return (int) clientProtocol.invoke(viaApi, player.getUniqueId()) >= 769;
        } catch (ReflectiveOperationException | RuntimeException unavailable) {
            // Fail closed: no crack model is better than one the client misreads.
            return false;
        }
    }

    private ItemStack item(String shape, int stage) {
        ItemStack stack = new ItemStack(Material.PAPER);
        ItemMeta meta = stack.getItemMeta();
        try {
            // For example, shape "chair" at stage 3 gives cinchsmissingblocks:mining/chair_3.
            // itemModel is non-null here because update checks it first.
            itemModel.invoke(meta, NamespacedKey.fromString("cinchsmissingblocks:mining/" + shape + "_" + stage));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Could not set mining model", error);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    void clear(UUID player) {
        Overlay overlay = overlays.remove(player);
        if (overlay == null) return;
        overlay.parts.forEach(part -> {
            // A disabled plugin cannot schedule tasks, so removal runs at once. Otherwise it runs
            // on the entity's own scheduler, and the empty retired callback does nothing.
            if (!plugin.isEnabled()) {
                part.entity.remove();
            } else {
                part.entity.getScheduler().run(plugin, task -> part.entity.remove(), () -> {
                });
            }
        });
    }

    void clearAll() {
        // Iterates over a copy of the keys, because clear removes each entry.
        new ArrayList<>(overlays.keySet()).forEach(this::clear);
    }

    /**
     * Synchronized so that concurrent updates neither parse the file twice nor race on modified.
     */
    private synchronized void reload() {
        try {
            long stamp = Files.isRegularFile(file) ? Files.getLastModifiedTime(file).toMillis() : -1L;
            if (stamp == modified) return;
            // modified is saved before parsing. A file that fails to parse is not read again until
            // its timestamp changes, and shapes keeps its old contents until then.
            modified = stamp;
            Map<String, String> loaded = new HashMap<>();
            if (stamp >= 0L) {
                // Expects {"items": {itemId: shapeName}}. A missing file gives an empty table,
                // which turns every overlay off.
                JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("items")
                        .entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
            }
            shapes = Map.copyOf(loaded);
        } catch (IOException | RuntimeException error) {
            plugin.getLogger().warning("Could not read mining overlay models: " + error);
        }
    }
}
