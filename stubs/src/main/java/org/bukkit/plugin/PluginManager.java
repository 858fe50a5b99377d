// Stand-in for Bukkit's PluginManager: loads plug-ins from their plugin.yml, enables and disables them, and owns their commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final File pluginsFolder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();

    public PluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /** Reads plugin.yml from the class loader, creates its main class and loads it under its name. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        return loadPlugin((String) description.get("name"), plugin, declared.keySet());
    }

    /** Hands the plug-in the server, its name and its data folder, then calls onLoad. */
    public JavaPlugin loadPlugin(String name, JavaPlugin plugin, Collection<?> commandNames) {
        plugin.init(server, name, new File(pluginsFolder, name));
        plugins.put(name, plugin);
        commandNames.forEach(command -> commands.put(command.toString(), plugin));
        plugin.onLoad();
        return plugin;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public JavaPlugin getCommandOwner(String command) {
        return commands.get(command);
    }

    /** Enables the loaded plug-ins in the order they were loaded. */
    public void enablePlugins() {
        plugins.values().forEach(plugin -> plugin.setEnabled(true));
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        server.cancelTasks(plugin);
    }

    public void disablePlugins() {
        plugins.values().forEach(this::disablePlugin);
    }
}
