package com.github.jalrenex.sculkVoicePlugin;

import com.github.jalrenex.sculkVoicePlugin.file.MessageHandler;
import com.github.jalrenex.sculkVoicePlugin.file.PluginConfig;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/**
 * Bridges Simple Voice Chat events to the processor, decoding each microphone packet into PCM
 * samples first.
 */
public class SculkVoicechatPlugin implements VoicechatPlugin {
    private final SculkVoicePlugin plugin;
    private final VoiceProcessor voiceProcessor;
    private final Map<UUID, OpusDecoder> decoders = new ConcurrentHashMap<>();
    private VoicechatApi api;

    public SculkVoicechatPlugin(SculkVoicePlugin plugin, PluginConfig config, MessageHandler messages) {
        this.plugin = plugin;
        this.voiceProcessor = new VoiceProcessor(plugin, config, messages);
    }

    @Override
    public String getPluginId() {
        return SculkVoicePlugin.PLUGIN_ID;
    }

    @Override
    public void initialize(final VoicechatApi api) {
        // The API is kept to create the decoders. Each speaker gets their own in onMicrophonePacket,
        // since a decoder carries state from one packet to the next.
        this.api = api;
        SculkVoicePlugin.LOGGER.info("SculkVoicePlugin initialized with Simple Voice Chat API");
    }

    @Override
    public void registerEvents(final EventRegistration registration) {
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophonePacket);
    }

    public void reloadConfig() {
        voiceProcessor.reloadConfig();
    }

    private void onMicrophonePacket(MicrophonePacketEvent event) {
        // Resolves the sender by UUID on this server. A player who is absent or offline produces
        // no vibration, nor does anyone once this plugin is disabled.
        Player player = plugin.getServer().getPlayer(event.getSenderConnection().getPlayer().getUuid());
        if (!plugin.isEnabled() || player == null || !player.isOnline()) return;

        byte[] data = event.getPacket().getOpusEncodedData();
        // An empty packet has no audio to decode or measure.
        if (data.length == 0) return;

        short[] decoded = decoders.computeIfAbsent(player.getUniqueId(), uuid -> api.createDecoder()).decode(data);
        boolean isWhispering = event.getPacket().isWhispering();
        boolean isInGroup = event.getSenderConnection().isInGroup();
        voiceProcessor.processVoicePacket(player, isWhispering, isInGroup, decoded);
    }
}
