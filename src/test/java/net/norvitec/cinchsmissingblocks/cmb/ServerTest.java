/*
 * Base for the server tests. Before each test it starts a server in a fresh temporary folder,
 * enables the plugin from target/classes and loads the installed pack. It also captures the plugin
 * logger's messages as "LEVEL message" in log. restart can be called again after a stop to bring
 * the server back in the same folder, and sent picks the packets of one type that a player has
 * received.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A stand-in server with the plugin enabled from the classes folder and the installed pack loaded. */
abstract class ServerTest {
    @TempDir
    Path folder;
    CmbPlugin plugin;
    /**
     * JUnit makes a new instance per test method by default, so each test starts with an empty
     * log.
     */
    final List<String> log = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // The filter returns List.add's result, which is true, so every record is still logged as
        // well as collected. Each test replaces the filter on the shared logger.
        Logger.getLogger("CinchsMissingBlocks").setFilter(record -> log.add(record.getLevel() + " " + record.getMessage()));
        plugin = restart();
    }

    CmbPlugin restart() throws Exception {
        Example.server(folder);
        CmbPlugin enabled = Example.enable(Path.of("target", "classes"));
        Example.loadPack(folder);
        return enabled;
    }

    static <T> List<T> sent(Player player, Class<T> type) {
        // Keeps the order in which the packets were sent.
        return BukkitAdaptor.adapt(player).sentPackets().stream().filter(type::isInstance).map(type::cast).toList();
    }
}
