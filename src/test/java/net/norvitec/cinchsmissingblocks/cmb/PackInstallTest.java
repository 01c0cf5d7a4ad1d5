/*
 * Checks the files the plugin installs under INSTALLED: each set's configuration yml and block
 * model, ten crack-stage models and item files for the vertical slab shape, and the
 * mining-models.json manifest, whose items object is keyed by item id. It also turns a set off in
 * the plugin's config.yml and restarts. After the restart, the set's own files and its manifest
 * entry must be gone while models shared with the other set remain.
 */
package net.norvitec.cinchsmissingblocks.cmb;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class PackInstallTest extends ServerTest {

    boolean installed(String path) {
        return Files.exists(folder.resolve(Example.INSTALLED).resolve(path));
    }

    boolean model(String name) {
        return installed("resourcepack/assets/cinchsmissingblocks/models/block/" + name + ".json");
    }

    Set<String> manifestItems() throws Exception {
        return JsonParser.parseString(Files.readString(folder.resolve(Example.INSTALLED).resolve("intermediate/mining-models.json")))
                .getAsJsonObject().getAsJsonObject("items").keySet();
    }

    @Test
    void installsBothSetsWithTenCrackStagesPerShape() throws Exception {
        for (String set : Set.of("cobblestone_bricks", "mossy_cobblestone_bricks")) {
            assertTrue(installed("configuration/" + set + ".yml") && model(set));
        }
        // The loop runs to 10 so that a stage 10 file must not exist, pinning exactly ten stages,
        // 0 to 9.
        for (int stage = 0; stage < 11; stage++) {
            assertEquals(stage < 10, installed("resourcepack/assets/cinchsmissingblocks/models/mining/vertical_slab_" + stage + ".json"));
            assertEquals(stage < 10, installed("resourcepack/assets/cinchsmissingblocks/items/mining/vertical_slab_" + stage + ".json"));
        }
        assertEquals(Set.of(Example.SLAB, Example.CMB + "mossy_cobblestone_brick_vertical_slab"), manifestItems());
    }

    @Test
    void setTurnedOffGoesWithTheModelsOnlyItUsed() throws Exception {
        Path config = folder.resolve("plugins/CinchsMissingBlocks/config.yml");
        // A plain text replacement. If config.yml lacks this exact line, nothing changes and the
        // assertions below fail.
        Files.writeString(config, Files.readString(config).replace("mossy_cobblestone_bricks: true", "mossy_cobblestone_bricks: false"));
        // The server is stopped first so the plugin disables before restart reads the edited
        // config from the same folder.
        Bukkit.stop();
        restart();
        assertFalse(installed("configuration/mossy_cobblestone_bricks.yml"));
        assertFalse(model("mossy_cobblestone_bricks") || model("mossy_cobblestone_brick_vertical_slab"));
        assertEquals(Set.of(Example.SLAB), manifestItems());
        // vertical_slab is shared with the set still on, and reached only as its model's parent
        assertTrue(model("cobblestone_brick_vertical_slab") && model("vertical_slab"));
    }
}
