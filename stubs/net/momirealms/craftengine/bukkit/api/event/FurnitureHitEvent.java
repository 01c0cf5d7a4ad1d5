// Stand-in for CraftEngine's FurnitureHitEvent.
package net.momirealms.craftengine.bukkit.api.event;

import net.momirealms.craftengine.bukkit.entity.furniture.BukkitFurniture;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class FurnitureHitEvent extends Event {
    private final Player player;
    private final BukkitFurniture furniture;

    public FurnitureHitEvent(Player player, BukkitFurniture furniture) {
        this.player = player;
        this.furniture = furniture;
    }

    public Player player() { return player; }
    public BukkitFurniture furniture() { return furniture; }
}
