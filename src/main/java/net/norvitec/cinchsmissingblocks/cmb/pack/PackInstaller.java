/*
 * Reads every file under pack/ in the plugin jar, or in a folder when the plugin runs unpacked,
 * into a path-sorted map in memory. Configuration YAML of a disabled set is dropped and the ids it
 * declared are gathered. Enabled sets are scanned for stonecutting recipes, whose inputs are
 * returned by recipe id. The in-memory files then pass through MiningOverlayModels and
 * PackModelPruner before the old target tree is deleted and the result written.
 */
package net.norvitec.cinchsmissingblocks.cmb.pack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.yaml.snakeyaml.Yaml;

/**
 * Installs the bundled pack/ into CraftEngine's resources, without the block
 * sets that are turned off, replacing the last install.
 */
public final class PackInstaller {
    private static final String CONFIGURATION = "configuration/";

    private PackInstaller() {
    }

    /** Returns the input ids of each installed stonecutting recipe. */
    public static Map<String, Set<String>> install(Path source, Path target, Predicate<String> enabled) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        // try-with-resources accepts a null resource, so a folder source opens no file system and
        // nothing is closed for it.
        try (FileSystem jar = Files.isDirectory(source) ? null : FileSystems.newFileSystem(source)) {
            Path root = (jar == null ? source : jar.getPath("/")).resolve("pack");
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path path : walk.filter(Files::isRegularFile).toList()) {
                    // Keys always use forward slashes, so the configuration/ prefix checks below
                    // match on every OS.
                    files.put(root.relativize(path).toString().replace('\\', '/'), Files.readAllBytes(path));
                }
            }
        }

        Yaml yaml = new Yaml();
        Set<String> removed = new HashSet<>();
        Map<String, Set<String>> stonecutting = new HashMap<>();
        // Iterates a copy because disabled sets are removed from files inside the loop.
        for (String path : List.copyOf(files.keySet())) {
            if (!path.startsWith(CONFIGURATION) || !path.endsWith(".yml")) continue;
            Map<?, ?> sections = yaml.load(new String(files.get(path), StandardCharsets.UTF_8));
            if (!enabled.test(path.substring(CONFIGURATION.length(), path.length() - 4))) {
                // A set turned off takes its ids out of the mining manifest
                files.remove(path);
                // Every top-level section counts here, recipes included, and each section must be
                // a map; all of its keys are recorded as removed ids.
                sections.values().forEach(section -> ((Map<?, ?>) section).keySet().forEach(id -> removed.add(id.toString())));
                continue;
            }
            if (!(sections.get("recipes") instanceof Map<?, ?> recipes)) continue;
            recipes.forEach((id, value) -> {
                Map<?, ?> recipe = (Map<?, ?>) value;
                if (!"stonecutting".equals(recipe.get("type"))) return;
                Object ingredient = recipe.get("ingredient");
                Set<String> inputs = new HashSet<>();
                // A list ingredient gives one input per element; any other value gives a single
                // input through toString.
                if (ingredient instanceof List<?> list) list.forEach(item -> inputs.add(item.toString()));
                else inputs.add(ingredient.toString());
                stonecutting.put(id.toString(), Set.copyOf(inputs));
            });
        }

        MiningOverlayModels.install(files, removed);
        PackModelPruner.prune(files);

        if (Files.exists(target)) {
            try (Stream<Path> old = Files.walk(target)) {
                // Reverse order deletes each file and subfolder before the folder holding it.
                for (Path path : old.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
            }
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path path = target.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.write(path, file.getValue());
        }
        return stonecutting;
    }
}
