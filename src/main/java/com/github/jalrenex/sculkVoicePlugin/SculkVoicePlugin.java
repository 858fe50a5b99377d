/*
 * Bukkit entry point for sculk vibrations triggered by voice chat. onLoad creates the shared
 * PluginConfig and MessageHandler and writes default config.yml and messages.yml to the data
 * folder. onEnable requires the "voicechat" plugin and registers a SculkVoicechatPlugin with its
 * service, passing it those same two objects so the voice path and the /sculkvoice command read
 * one state. onLoad has to run first, because onEnable and onCommand dereference config and
 * messages without null checks.
 */
package com.github.jalrenex.sculkVoicePlugin;

import com.github.jalrenex.sculkVoicePlugin.file.MessageHandler;
import com.github.jalrenex.sculkVoicePlugin.file.PluginConfig;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;

import javax.annotation.Nullable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class SculkVoicePlugin extends JavaPlugin {
    public static final String PLUGIN_ID = "sculk_voice_plugin";
    public static final Logger LOGGER = LogManager.getLogger(PLUGIN_ID);

    /**
     * Stays null when the voice chat plugin or its service is missing, so onDisable and the
     * command both check it before use.
     */
    @Nullable private SculkVoicechatPlugin voicechatPlugin;
    private PluginConfig config;
    private MessageHandler messages;

    @Override
    public void onLoad() {
        config = new PluginConfig(this);
        config.saveDefaultConfig();
        messages = new MessageHandler(this); // Inicialización única
        messages.saveDefaultMessages();
    }

    @Override
    public void onEnable() {
        boolean hasVoiceChat = getServer().getPluginManager().getPlugin("voicechat") != null;
        if (!hasVoiceChat) {
            LOGGER.error("No voice chat plugin found (Simple Voice Chat required). Disabling SculkVoicePlugin.");
            // Disabling here leaves voicechatPlugin null, so onDisable skips the unregister step.
            getServer().getPluginManager().disablePlugin(this);
        } else {
            BukkitVoicechatService service = getServer().getServicesManager().load(BukkitVoicechatService.class);
            if (service != null) {
                voicechatPlugin = new SculkVoicechatPlugin(this, config, messages); // Usar el mismo MessageHandler
                service.registerPlugin(voicechatPlugin);
                LOGGER.info("Successfully registered SculkVoicePlugin with Simple Voice Chat");
            } else {
                LOGGER.warn("Simple Voice Chat service not found");
            }
        }
    }

    @Override
    public void onDisable() {
        if (voicechatPlugin != null) {
            getServer().getServicesManager().unregister(voicechatPlugin);
            LOGGER.info("Successfully unregistered SculkVoicePlugin");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("sculkvoice")) {
            // The permission check comes before argument parsing, so even the usage text needs
            // sculkvoice.admin.
            if (!sender.hasPermission("sculkvoice.admin")) {
                sender.sendMessage(messages.getMessage("no-permission"));
                return true;
            }

            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("toggle")) {
                    // Toggle flips the stored flag and writes it to disk right away. The processor
                    // copies settings into its own fields, so it must be told to reload or it
                    // keeps the old value.
                    boolean enabled = config.getEnabled();
                    config.setEnabled(!enabled);
                    config.saveConfig();
                    if (voicechatPlugin != null) {
                        voicechatPlugin.reloadConfig(); // Recargar la configuración en VoiceProcessor
                    }
                    // The key reflects the new state: if enabled was true, !enabled is false and
                    // the key is "toggle-disabled".
                    sender.sendMessage(messages.getMessage("toggle-" + (!enabled ? "enabled" : "disabled")));
                    return true;
                } else if (args[0].equalsIgnoreCase("reload")) {
                    // Both files are reread from disk before the processor reloads, so it copies
                    // the fresh values rather than the old ones.
                    config.reloadConfig();
                    messages.reloadMessages();
                    if (voicechatPlugin != null) {
                        voicechatPlugin.reloadConfig();
                    }
                    sender.sendMessage(messages.getMessage("reload-success"));
                    return true;
                }
            }
            // Any argument count other than one, or an unknown subcommand, ends here. Returning
            // true stops Bukkit from also printing the plugin.yml usage.
            sender.sendMessage(messages.getMessage("usage"));
            return true;
        }
        // Returning false for other command names lets Bukkit treat them as unhandled.
        return false;
    }
}
