/*
 * Loads messages.yml from the data folder, with the copy bundled in the jar attached as defaults,
 * and formats entries for chat. The constructor copies the bundled file out if it is absent and
 * then loads it; reloadMessages rereads the file from disk. getMessage looks up a key, applies
 * String.format arguments, then translates '&' color codes.
 */
package com.github.jalrenex.sculkVoicePlugin.file;

import com.github.jalrenex.sculkVoicePlugin.SculkVoicePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageHandler {
    private final JavaPlugin plugin;
    private File messagesFile;
    private FileConfiguration messages;

    public MessageHandler(JavaPlugin plugin) {
        this.plugin = plugin;
        // Saving comes before loading so that, on first run, the load reads the copied file.
        saveDefaultMessages();
        loadMessagesFile();
    }

    public void saveDefaultMessages() {
        this.messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            try {
                // With replace set to false, an existing file is never overwritten. Bukkit throws
                // IllegalArgumentException when the jar lacks the resource, which is caught below.
                plugin.saveResource("messages.yml", false);
                SculkVoicePlugin.LOGGER.info("Default messages.yml created successfully");
            } catch (IllegalArgumentException e) {
                SculkVoicePlugin.LOGGER.error("Failed to save default messages.yml: Resource not found", e);
            }
        }
    }

    public void reloadMessages() {
        loadMessagesFile();
    }

    private void loadMessagesFile() {
        this.messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        this.messages = YamlConfiguration.loadConfiguration(messagesFile);

        // Cargar defaults directamente desde el resource
        try (InputStream defaultMessagesStream = plugin.getResource("messages.yml")) {
            if (defaultMessagesStream == null) {
                SculkVoicePlugin.LOGGER.error("Default messages.yml resource not found in plugin jar");
                // Without the jar copy no defaults are attached, so keys missing from the file
                // fall back to the not-found text.
                return;
            }
            YamlConfiguration defaultMessages = YamlConfiguration.loadConfiguration(new InputStreamReader(defaultMessagesStream));
            // Checked before the defaults are set: with copyDefaults, getKeys also lists theirs.
            boolean empty = messages.getKeys(false).isEmpty();
            messages.setDefaults(defaultMessages);
            // copyDefaults makes the save below write the default entries into the file.
            messages.options().copyDefaults(true);

            // Guardar si no hay mensajes y se cargaron defaults
            if (empty) {
                // The file is rewritten only when it had no top-level keys. A partly filled file
                // is left alone, and the missing defaults exist only in memory.
                messages.save(messagesFile);
                SculkVoicePlugin.LOGGER.info("Messages.yml was empty, populated with default values");
            }

            Set<String> keys = messages.getKeys(true);
            SculkVoicePlugin.LOGGER.debug("Loaded message keys: " + keys);
        } catch (IOException e) {
            SculkVoicePlugin.LOGGER.error("Failed to load default messages", e);
        }
    }

    public String getMessage(String key, Object... args) {
        // A key missing from both the file and the jar copy yields a red "Message not found" text
        // naming the key, never null.
        String message = messages.getString(key);
        if (message == null) message = "&cMessage not found: " + key;
        if (args.length > 0) {
            // Formatting happens before color translation, so '&' codes inside the arguments are
            // translated too.
            message = String.format(message, args);
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
