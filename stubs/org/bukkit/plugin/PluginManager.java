// Stand-in for Bukkit's plugin manager.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.*;
import java.util.logging.Level;

import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) { }

    private final Path folder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Path folder) { this.folder = folder; }

    /** Loads the plugin that plugin.yml's main names, from a jar or a classes folder. */
    public Plugin loadPlugin(File file) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(file.toPath(), folder);
        plugins.put(plugin.getName(), plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * Only clears the flag; handlers stay registered and callEvent skips them, whereas Bukkit
     * unregisters a disabled plugin's listeners.
     */
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
    public void disablePlugins() { List.copyOf(plugins.values()).reversed().forEach(this::disablePlugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Bukkit also registers handlers the listener class
        // declares privately.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    public void callEvent(Event event) {
        List<Handler> called = handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.annotation().priority())).toList();
        for (Handler handler : called) {
            if (!handler.plugin().isEnabled() || handler.annotation().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException error) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName(), error);
            }
        }
    }
}
