// Stand-in for Bukkit's Material.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, PAPER, COBBLESTONE, VINE, NETHER_BRICK, NETHER_WART;

    public boolean isAir() { return this == AIR; }
    public NamespacedKey getKey() { return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT)); }
}
