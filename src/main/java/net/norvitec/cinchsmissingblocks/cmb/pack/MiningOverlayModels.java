/*
 * Generates block-breaking overlay models from a manifest. For every shape still used by some
 * item, it writes ten models and ten item definitions, one per crack stage, each pointing at the
 * vanilla destroy_stage texture. Items in the removed set are deleted from the manifest first, so
 * shapes used only by those items get nothing. The pruned manifest is then written back to the
 * same entry.
 */
package net.norvitec.cinchsmissingblocks.cmb.pack;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class MiningOverlayModels {
    private MiningOverlayModels() {
    }

    /**
     * Does nothing when the manifest is absent. Otherwise, every shape named under items must have
     * a template under models.
     */
    static void install(Map<String, byte[]> files, Set<String> removed) {
        byte[] source = files.get("intermediate/mining-models.json");
        if (source == null) {
            return;
        }
        JsonObject manifest = JsonParser.parseString(new String(source, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject items = manifest.getAsJsonObject("items");
        removed.forEach(items::remove);
        Set<String> shapes = new HashSet<>();
        items.entrySet().forEach(entry -> shapes.add(entry.getValue().getAsString()));

        // One model and item definition per shape and crack stage
        for (String shape : shapes) {
            // Stages 0 to 9 match the ten vanilla destroy_stage textures. For a shape named slab
            // at stage 3, this writes models/mining/slab_3.json and items/mining/slab_3.json, with
            // model id cinchsmissingblocks:mining/slab_3.
            for (int stage = 0; stage < 10; stage++) {
                String path = "mining/" + shape + "_" + stage;
                String id = "cinchsmissingblocks:" + path;
                // The template is deep-copied so that adding textures for one stage does not alter
                // it for the next.
                JsonObject model = manifest.getAsJsonObject("models").getAsJsonObject(shape).deepCopy();
                JsonObject textures = new JsonObject();
                textures.addProperty("crack", "minecraft:block/destroy_stage_" + stage);
                textures.addProperty("particle", "#crack");
                model.add("textures", textures);
                files.put("resourcepack/assets/cinchsmissingblocks/models/" + path + ".json", bytes(model));

                JsonObject definition = new JsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("type", "minecraft:model");
                item.addProperty("model", id);
                // Adds a single constant tint with value 0 to the item definition.
                JsonObject tint = new JsonObject();
                tint.addProperty("type", "minecraft:constant");
                tint.addProperty("value", 0);
                JsonArray tints = new JsonArray();
                tints.add(tint);
                item.add("tints", tints);
                definition.add("model", item);
                files.put("resourcepack/assets/cinchsmissingblocks/items/" + path + ".json", bytes(definition));
            }
        }
        files.put("intermediate/mining-models.json", bytes(manifest));
    }

    private static byte[] bytes(JsonObject value) {
        return value.toString().getBytes(StandardCharsets.UTF_8);
    }
}
