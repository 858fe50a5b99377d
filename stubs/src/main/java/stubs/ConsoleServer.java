// Stand-in for a Bukkit server run from a console: loads the plug-in's jar beside the voice-chat stand-in,
// ticks 20 times a second and runs each console line on that thread. See README.md for its lines.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleServer {
    private ConsoleServer() {}

    /** Loads the voice-chat stand-in unless told otherwise, then the plug-in that plugin.yml names, and enables both. */
    public static JavaPlugin start(Server server, ClassLoader loader, boolean withVoiceChat) throws Exception {
        PluginManager pluginManager = server.getPluginManager();
        if (withVoiceChat) pluginManager.loadPlugin("voicechat", new VoiceChat(), List.of());
        JavaPlugin plugin = pluginManager.loadPlugin(loader);
        pluginManager.enablePlugins();
        return plugin;
    }

    /** Arguments: the plug-in's jar, and --no-voicechat to start as a server without Simple Voice Chat. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        Server server = new Server(new File("plugins"));
        URLClassLoader jar = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ConsoleServer.class.getClassLoader());
        start(server, jar, !Arrays.asList(args).contains("--no-voicechat"));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> lines.add(line.trim()));
            } finally {
                lines.add("stop");
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (long next = System.nanoTime(); ; next += 50_000_000) {
            server.tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals("stop")) {
                    server.getPluginManager().disablePlugins();
                    System.exit(0);
                }
                try {
                    if (!line.isEmpty()) run(server, line);
                } catch (Exception e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
            Thread.sleep(Math.max(0, (next + 50_000_000 - System.nanoTime()) / 1_000_000));
        }
    }

    private static void run(Server server, String line) throws Exception {
        String[] words = line.split("\\s+");
        // join, talk, sneak and as are console lines of this stub only; on a real server, players
        // join, talk and sneak from their own clients, not from the console.
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "talk" -> {
                VoiceChat voiceChat = (VoiceChat) Objects.requireNonNull(server.getPluginManager().getPlugin("voicechat"), "no voice chat");
                List<String> options = Arrays.asList(words).subList(3, words.length);
                voiceChat.talk(player(server, words[1]), Integer.parseInt(words[2]), options.contains("whisper"), options.contains("group"));
            }
            case "sneak" -> player(server, words[1]).setSneaking(!player(server, words[1]).isSneaking());
            case "gamemode" -> player(server, words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
            case "as" -> server.dispatchCommand(player(server, words[1]), line.split("\\s+", 3)[2]);
            // Any other line goes to a plug-in's command through the Server stub, which knows no
            // built-in commands, unlike Bukkit's console, which also runs commands such as version
            // and plugins.
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }

    private static Player player(Server server, String name) {
        return Objects.requireNonNull(server.getPlayer(name), "no player named " + name);
    }
}
