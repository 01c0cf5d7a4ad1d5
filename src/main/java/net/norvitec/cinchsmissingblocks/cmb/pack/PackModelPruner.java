/*
 * Removes model files from the assembled pack that nothing uses. It maps each model file under the
 * plugin's models folder to its namespaced id and gathers root references from configuration YAML
 * and from every other JSON under resourcepack/. It also records each model's parent and model
 * links. It then walks those links from the roots and deletes every model file it does not reach;
 * only references that start with the plugin's namespace count.
 */
package net.norvitec.cinchsmissingblocks.cmb.pack;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;

final class PackModelPruner {
    private static final String MODELS = "resourcepack/assets/cinchsmissingblocks/models/";
    private static final String NAMESPACE = "cinchsmissingblocks:";

    private PackModelPruner() {
    }

    static void prune(Map<String, byte[]> files) {
        Map<String, String> paths = new HashMap<>();
        Map<String, Set<String>> dependencies = new HashMap<>();
        Set<String> roots = new HashSet<>();
        LoaderOptions options = new LoaderOptions();
        // Lifts SnakeYAML's default cap on input size so that large configuration files still
        // load.
        options.setCodePointLimit(Integer.MAX_VALUE);
        Yaml yaml = new Yaml(options);

        for (String path : files.keySet()) {
            if (path.startsWith(MODELS) && path.endsWith(".json")) {
                // Strips the folder prefix and the five-character .json suffix, so
                // models/block/lamp.json becomes cinchsmissingblocks:block/lamp.
                paths.put(NAMESPACE + path.substring(MODELS.length(), path.length() - 5), path);
            }
        }

        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String path = file.getKey();
            if (path.startsWith("configuration/") && path.endsWith(".yml")) {
                collectYaml(yaml.load(new String(file.getValue(), StandardCharsets.UTF_8)), roots);
                continue;
            }
            if (!path.startsWith("resourcepack/") || !path.endsWith(".json")) {
                continue;
            }
            JsonElement json = JsonParser.parseString(new String(file.getValue(), StandardCharsets.UTF_8));
            // A model file adds outgoing edges, while any other pack JSON contributes roots.
            if (path.startsWith(MODELS)) {
                String model = NAMESPACE + path.substring(MODELS.length(), path.length() - 5);
                Set<String> refs = new HashSet<>();
                collectJson(json, refs, true);
                dependencies.put(model, refs);
            } else {
                collectJson(json, roots, false);
            }
        }

        // Walk model references from the roots; anything not reached is dropped
        Set<String> reachable = new HashSet<>();
        // Breadth-first walk; the add check stops cycles and repeat visits. If a root points at
        // block/lamp whose parent is block/base, both are kept. An unreferenced block/old is
        // removed even though it names block/base as parent.
        ArrayDeque<String> pending = new ArrayDeque<>(roots);
        while (!pending.isEmpty()) {
            String model = pending.removeFirst();
            if (reachable.add(model)) {
                pending.addAll(dependencies.getOrDefault(model, Set.of()));
            }
        }
        // Only entries recorded in paths can be removed, so files other than models are left
        // untouched.
        paths.forEach((model, path) -> {
            if (!reachable.contains(model)) {
                files.remove(path);
            }
        });
    }

    /**
     * Recurses through map keys, map values and lists; any namespaced string counts, including one
     * used as a key.
     */
    private static void collectYaml(Object value, Set<String> refs) {
        if (value instanceof String text) {
            if (text.startsWith(NAMESPACE)) {
                refs.add(text);
            }
            return;
        }
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, child) -> {
                collectYaml(key, refs);
                collectYaml(child, refs);
            });
            return;
        }
        if (value instanceof Iterable<?> list) {
            list.forEach(child -> collectYaml(child, refs));
        }
    }

    /**
     * With model true, only parent and model entries are read, so texture references inside models
     * never keep another model alive. With model false, every string under an object key counts. A
     * string sitting directly in an array reaches this method as a primitive and is skipped.
     */
    private static void collectJson(JsonElement value, Set<String> refs, boolean model) {
        if (value.isJsonObject()) {
            value.getAsJsonObject().entrySet().forEach(entry -> {
                JsonElement child = entry.getValue();
                if (child.isJsonPrimitive() && child.getAsJsonPrimitive().isString()) {
                    // Inside model files only "parent" and "model" point at other models
                    if (!model || entry.getKey().equals("parent") || entry.getKey().equals("model")) {
                        String ref = child.getAsString();
                        if (ref.startsWith(NAMESPACE)) {
                            refs.add(ref);
                        }
                    }
                    return;
                }
                collectJson(child, refs, model);
            });
            return;
        }
        if (value.isJsonArray()) {
            value.getAsJsonArray().forEach(child -> collectJson(child, refs, model));
        }
    }
}
