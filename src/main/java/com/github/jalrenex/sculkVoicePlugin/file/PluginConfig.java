/*
 * Wraps config.yml. It reads the file from the data folder with the jar's config.yml attached as
 * defaults, exposes typed getters that each carry a literal fallback, and writes the in-memory
 * state back through saveConfig. The constructor loads immediately, so configFile and config are
 * set before saveDefaultConfig or any getter runs.
 */
package com.github.jalrenex.sculkVoicePlugin.file;

import com.github.jalrenex.sculkVoicePlugin.SculkVoicePlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginConfig {
    private final JavaPlugin plugin;
    private File configFile;
    private FileConfiguration config;

    public PluginConfig(JavaPlugin plugin) {
        this.plugin = plugin;
        loadConfigFile();
    }

    public void saveDefaultConfig() {
        // The bundled config.yml is copied only when no file exists, so edits made by the server
        // owner are kept.
        if (!configFile.exists()) {
            plugin.saveResource("config.yml", false);
        }
    }

    public void reloadConfig() {
        loadConfigFile();
    }

    public void saveConfig() {
        try {
            config.save(configFile);
        } catch (IOException e) {
            SculkVoicePlugin.LOGGER.error("Failed to save config.yml", e);
        }
    }

    private void loadConfigFile() {
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        // If the file is missing, this yields an empty configuration that relies on the defaults
        // and the fallbacks.
        this.config = YamlConfiguration.loadConfiguration(configFile);
        try (InputStream defaultConfigStream = plugin.getResource("config.yml")) {
            if (defaultConfigStream != null) {
                YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defaultConfigStream));
                config.setDefaults(defaultConfig);
            }
        } catch (IOException e) {
            SculkVoicePlugin.LOGGER.error("Failed to load default config", e);
        }
    }

    public boolean getEnabled() {
        return config.getBoolean("enabled", true);
    }

    public void setEnabled(boolean enabled) {
        // Changes memory only; it persists once saveConfig runs, as the toggle command does.
        config.set("enabled", enabled);
    }

    public double getWeakVibrationThreshold() {
        return config.getDouble("weak-vibration-threshold", 400.0);
    }

    public double getStrongVibrationThreshold() {
        return config.getDouble("strong-vibration-threshold", 1500.0);
    }

    public int getCooldownDuration() {
        // Measured in game ticks, because VoiceProcessor adds it to the world game time; 20 is the
        // fallback.
        return config.getInt("cooldown-duration", 20);
    }

    public boolean getRestrictGroups() {
        return config.getBoolean("restrictions.groups", false);
    }

    public boolean getRestrictWhispering() {
        return config.getBoolean("restrictions.whispering", true);
    }

    public double getWhisperFactor() {
        // Multiplies the measured volume while whispering, when whisper restriction is on.
        return config.getDouble("restrictions.whisper-factor", 0.8);
    }

    public boolean getRestrictSneaking() {
        return config.getBoolean("restrictions.sneaking", true);
    }

    public double getSneakFactor() {
        return config.getDouble("restrictions.sneak-factor", 0.7);
    }

    public int getSampleRate() {
        // Ticks between processed packets per player, not an audio sample rate.
        return config.getInt("sample-rate", 5);
    }
}
