/*
 * Keeps one target per player: the furniture being hit, the progress so far and the tick of the
 * last hit. Each hit on furniture in the cinchsmissingblocks namespace advances progress through
 * MiningProgress. A hit below 1.0 is cancelled and the player's crack overlay updated. The hit
 * that reaches 1.0 goes through, and the entry and overlay are dropped. Hitting another piece
 * restarts at zero, and quitting forgets the target.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.momirealms.craftengine.bukkit.api.event.FurnitureHitEvent;
import net.momirealms.craftengine.bukkit.entity.furniture.BukkitFurniture;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Mines CMB furniture over time, as vanilla mines a block by hand: hits are held
 * back below full progress while the crack overlay shows the stage.
 */
final class FurnitureMining implements Listener {

    private record Target(UUID furniture, double progress, int tick) {
    }

    private final FurnitureCracks cracks;
    private final double perTick;
    /**
     * Keyed by player UUID, so a player mines one piece at a time; a new furniture UUID replaces
     * the entry.
     */
    private final Map<UUID, Target> targets = new ConcurrentHashMap<>();

    FurnitureMining(FurnitureCracks cracks, double hardness) {
        this.cracks = cracks;
        // Vanilla's bare-hand rate; a negative hardness never breaks, 0 breaks at once
        this.perTick = 1.0 / (30.0 * hardness);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHit(FurnitureHitEvent event) {
        BukkitFurniture furniture = event.furniture();
        if (!"cinchsmissingblocks".equals(furniture.id().namespace())) return;
        Player player = event.player();
        int now = Bukkit.getCurrentTick();
        Target last = targets.get(player.getUniqueId());
        boolean same = last != null && last.furniture().equals(furniture.uuid());
        // A first hit, or a hit on other furniture, starts from 0 with no elapsed ticks; otherwise
        // the elapsed ticks since the stored hit drive the advance.
        double progress = MiningProgress.advance(same ? last.progress() : 0.0, perTick, same ? now - last.tick() : 0);
        if (progress >= 1.0) {
            targets.remove(player.getUniqueId());
            cracks.clear(player.getUniqueId());
            return;
        }
        // Only hits below full progress are cancelled, so the furniture stays until the breaking
        // hit is let through.
        event.setCancelled(true);
        targets.put(player.getUniqueId(), new Target(furniture.uuid(), progress, now));
        cracks.update(player, furniture, progress);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        targets.remove(event.getPlayer().getUniqueId());
        cracks.clear(event.getPlayer().getUniqueId());
    }
}
