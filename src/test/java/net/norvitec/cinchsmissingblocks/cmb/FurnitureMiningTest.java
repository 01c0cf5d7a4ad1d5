/*
 * Tests the crack overlay the plugin shows while a player keeps hitting a furniture slab. A hit
 * counts as ongoing mining when the plugin cancels the FurnitureHitEvent, and the overlay is one
 * ItemDisplay whose item model names the stage. The tests also cover removal of overlays when a
 * miner quits or the server stops, the re-reading of the edited mining-models.json, and
 * MiningProgress arithmetic.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.momirealms.craftengine.bukkit.api.event.FurnitureHitEvent;
import net.momirealms.craftengine.bukkit.entity.furniture.BukkitFurniture;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class FurnitureMiningTest extends ServerTest {
    /**
     * A new World per test instance, so overlays never carry over between tests.
     */
    final World world = new World();

    /**
     * Returns true while the plugin cancels the hit, that is, while mining goes on. A false return
     * means the slab breaks.
     */
    static boolean held(Player player, BukkitFurniture furniture) {
        FurnitureHitEvent event = new FurnitureHitEvent(player, furniture);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    String crack() {
        // Exactly one entity is required, so a leftover or doubled overlay fails here before the
        // model is read.
        assertEquals(1, world.getEntities().size());
        return ((ItemDisplay) world.getEntities().getFirst()).getItemStack().getItemMeta().getItemModel().toString();
    }

    @Test
    void hitsCrackTheSlabStageByStageThenBreakIt() {
        Player alex = Bukkit.join("Alex");
        BukkitFurniture slab = Example.placeSlab(world);
        List<String> cracks = new ArrayList<>();
        while (held(alex, slab)) {
            cracks.add(crack());
            Bukkit.tick(6);
        }
        // Ten hits six ticks apart are expected to show stages 0 to 9 in order, and the eleventh
        // hit breaks the slab.
        assertEquals(IntStream.range(0, 10).mapToObj(stage -> Example.CMB + "mining/vertical_slab_" + stage).toList(), cracks);
        Bukkit.tick(1);
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void overlaysGoWhenTheMinerQuitsAndOnDisable() {
        Player alex = Bukkit.join("Alex");
        Player steve = Bukkit.join("Steve");
        BukkitFurniture slab = Example.placeSlab(world);
        held(alex, slab);
        // Both players mine the same slab, so each one has an overlay.
        held(steve, slab);
        Bukkit.quit(alex);
        Bukkit.tick(1);
        // After Alex quits, only Steve's overlay is expected to remain.
        assertEquals(1, world.getEntities().size());
        // Stopping the server disables the plugin, which is expected to remove every remaining
        // overlay.
        Bukkit.stop();
        assertTrue(world.getEntities().isEmpty());
    }

    @Test
    void anotherPieceStartsAgainWithTheMiningModelsReread() throws Exception {
        Player alex = Bukkit.join("Alex");
        BukkitFurniture first = Example.placeSlab(world);
        for (int hit = 0; hit < 3; hit++) {
            held(alex, first);
            Bukkit.tick(6);
        }
        // Three hits reach stage 2, since stages count from 0.
        assertEquals(Example.CMB + "mining/vertical_slab_2", crack());
        Path manifest = folder.resolve(Example.INSTALLED).resolve("intermediate/mining-models.json");
        // Switches the manifest's shape value from vertical_slab to thin_slab.
        Files.writeString(manifest, Files.readString(manifest).replace(":\"vertical_slab\"", ":\"thin_slab\""));
        // The modification time moves 2000 ms ahead, so a change check based on file time sees the
        // edit even within the same second.
        Files.setLastModifiedTime(manifest, FileTime.fromMillis(Files.getLastModifiedTime(manifest).toMillis() + 2000));
        // A new piece is expected to start over at stage 0 with the re-read shape, rather than
        // continue the first piece's progress.
        held(alex, Example.placeSlab(world));
        Bukkit.tick(1);
        assertEquals(Example.CMB + "mining/thin_slab_0", crack());
    }

    @Test
    void progressCountsBoundedTicks() {
        // Starting from 0.0, a rate of 0.1 over 40 ticks gives only 0.1, the worth of a single
        // tick.
        assertEquals(0.1, MiningProgress.advance(0.0, 0.1, 40));
        // From 0.2, the same 40 ticks give 0.8, which is 0.2 plus six ticks of 0.1. So the tick
        // count is bounded.
        assertEquals(0.8, MiningProgress.advance(0.2, 0.1, 40), 1e-9);
        // A negative rate is expected to leave progress unchanged at 0.2.
        assertEquals(0.2, MiningProgress.advance(0.2, -0.1, 3));
        // Stages are clamped to 0..9: below zero gives 0 and above one gives 9.
        assertEquals(0, MiningProgress.stage(-0.5));
        assertEquals(9, MiningProgress.stage(1.5));
    }
}
