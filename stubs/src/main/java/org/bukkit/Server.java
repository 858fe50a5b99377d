// Stand-in for Bukkit's Server: one world, the players who joined, the plug-ins and a tick that runs their timers.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private record Task(JavaPlugin plugin, Runnable runnable, long first, long period) {}

    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final World world = new World("world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private long currentTick;

    public Server(File pluginsFolder) {
        this.pluginManager = new PluginManager(this, pluginsFolder);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public Player getPlayer(String name) {
        return players.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    /** A player with no permissions joins in survival at a fixed point of the world. */
    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        players.put(player.getUniqueId(), player);
        System.out.println(name + " joined the game");
        return player;
    }

    /** Runs a command line for the sender through the plug-in whose plugin.yml names the command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        JavaPlugin owner = pluginManager.getCommandOwner(words[0]);
        if (owner == null || !owner.isEnabled()) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return owner.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delay), period));
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    /** One game tick: the world's time advances, then the timers that are due run. */
    public void tick() {
        currentTick++;
        world.tick();
        for (Task task : List.copyOf(tasks)) {
            if (currentTick >= task.first() && (currentTick - task.first()) % task.period() == 0) {
                task.runnable().run();
            }
        }
    }
}
