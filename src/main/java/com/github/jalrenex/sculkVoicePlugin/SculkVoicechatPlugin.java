package com.github.jalrenex.sculkVoicePlugin;

import com.github.jalrenex.sculkVoicePlugin.file.MessageHandler;
import com.github.jalrenex.sculkVoicePlugin.file.PluginConfig;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import org.bukkit.entity.Player;

/**
 * Bridges Simple Voice Chat events to the processor, decoding each microphone packet into PCM
 * samples first.
 */
public class SculkVoicechatPlugin implements VoicechatPlugin {
    private final SculkVoicePlugin plugin;
    private final VoiceProcessor voiceProcessor;
    private OpusDecoder decoder;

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
        // The decoder is created here because it needs the API instance. Packets are decoded with
        // it in onMicrophonePacket.
        decoder = api.createDecoder();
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
        // no vibration.
        Player player = plugin.getServer().getPlayer(event.getSenderConnection().getPlayer().getUuid());
        if (player == null || !player.isOnline()) return;

        byte[] data = event.getPacket().getOpusEncodedData();
        // An empty packet has no audio to decode or measure.
        if (data.length == 0) return;

        short[] decoded = decoder.decode(data);
        boolean isWhispering = event.getPacket().isWhispering();
        boolean isInGroup = event.getSenderConnection().isInGroup();
        voiceProcessor.processVoicePacket(player, isWhispering, isInGroup, decoded);
    }
}
