// Stand-in for CraftEngine's BukkitAdaptor.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.plugin.BukkitCraftEngine;
import net.momirealms.craftengine.bukkit.plugin.user.BukkitServerPlayer;

import org.bukkit.entity.Player;

public final class BukkitAdaptor {
    private BukkitAdaptor() { }
    public static BukkitServerPlayer adapt(Player player) { return BukkitCraftEngine.instance().user(player); }
}
