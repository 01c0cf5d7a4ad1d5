// Stand-in for CraftEngine's player connection.
package net.momirealms.craftengine.bukkit.plugin.user;

import java.util.*;

public class BukkitServerPlayer {
    private final List<Object> sent = new ArrayList<>();

    /**
     * Records packets instead of sending them to the client.
     */
    public void sendPacket(Object packet, boolean immediately) { sent.add(packet); }
    public List<Object> sentPackets() { return sent; }
}
