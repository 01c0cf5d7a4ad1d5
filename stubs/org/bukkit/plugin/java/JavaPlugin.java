// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private URLClassLoader loader;
    private String name;
    private Path file;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    /** Host: creates the plugin that plugin.yml's main names; its data folder is pluginsFolder/name. */
    public static JavaPlugin load(Path source, Path pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toUri().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getConstructor().newInstance();
        plugin.loader = loader;
        plugin.name = (String) description.get("name");
        plugin.file = source;
        plugin.dataFolder = pluginsFolder.resolve(plugin.name).toFile();
        return plugin;
    }

    public void onEnable() { }
    public void onDisable() { }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    public boolean isEnabled() { return enabled; }
    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(name); }
    protected File getFile() { return file.toFile(); }

    public InputStream getResource(String path) {
        try {
            URL url = loader.findResource(path);
            return url == null ? null : url.openStream();
        } catch (IOException error) {
            return null;
        }
    }

    public void saveDefaultConfig() {
        Path target = dataFolder.toPath().resolve("config.yml");
        try (InputStream in = getResource("config.yml")) {
            Files.createDirectories(target.getParent());
            if (Files.notExists(target)) Files.copy(in, target);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * Reads only the saved file, unlike Bukkit, which also attaches the jar's config.yml as
     * defaults.
     */
    public FileConfiguration getConfig() {
        if (config != null) return config;
        try (InputStream in = Files.newInputStream(dataFolder.toPath().resolve("config.yml"))) {
            return config = new FileConfiguration(new Yaml().load(in));
        } catch (IOException missing) {
            return config = new FileConfiguration(Map.of());
        }
    }
}
