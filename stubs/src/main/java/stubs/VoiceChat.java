// Stand-in for the Simple Voice Chat plug-in "voicechat": registers its service, hooks plug-ins in, and delivers
// players' microphone audio to their listeners as real Opus packets (concentus; 48 kHz mono, 960-sample frames).
package stubs;

import de.maxhenkel.voicechat.api.BukkitVoicechatService;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class VoiceChat extends JavaPlugin implements BukkitVoicechatService, VoicechatApi, EventRegistration {
    private final Map<Class<?>, List<Consumer<Object>>> listeners = new HashMap<>();
    /** Each player's client has its own encoder. */
    private final Map<UUID, OpusEncoder> encoders = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(BukkitVoicechatService.class, this);
    }

    @Override
    public void registerPlugin(VoicechatPlugin plugin) {
        plugin.initialize(this);
        plugin.registerEvents(this);
    }

    @Override
    public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        listeners.computeIfAbsent(eventClass, type -> new ArrayList<>()).add(event -> onEvent.accept(eventClass.cast(event)));
    }

    public boolean hasListener(Class<?> eventClass) {
        return listeners.containsKey(eventClass);
    }

    @Override
    public OpusDecoder createDecoder() {
        try {
            io.github.jaredmdobson.concentus.OpusDecoder decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, 1);
            return data -> {
                short[] samples = new short[5760];
                try {
                    return Arrays.copyOf(samples, decoder.decode(data, 0, data.length, samples, 0, samples.length, false));
                } catch (OpusException e) {
                    throw new IllegalArgumentException(e);
                }
            };
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The player's client sends a 20 ms packet of a 440 Hz tone of this peak, then a silent one that ends the
     * transmission, since Opus carries the end of each frame into the next.
     */
    public void talk(Player player, int peak, boolean whispering, boolean inGroup) throws OpusException {
        short[] tone = new short[960];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) Math.round(peak * Math.sin(2 * Math.PI * 440 * i / 48000));
        }
        send(player, encode(player, tone), whispering, inGroup);
        send(player, encode(player, new short[960]), whispering, inGroup);
    }

    private byte[] encode(Player player, short[] frame) throws OpusException {
        OpusEncoder encoder = encoders.get(player.getUniqueId());
        if (encoder == null) {
            encoder = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY);
            encoders.put(player.getUniqueId(), encoder);
        }
        byte[] packet = new byte[1275];
        return Arrays.copyOf(packet, encoder.encode(frame, 0, frame.length, packet, 0, packet.length));
    }

    /** Delivers one microphone packet of the player to the listeners. */
    public void send(Player player, byte[] opusData, boolean whispering, boolean inGroup) {
        MicrophonePacketEvent event = new MicrophonePacketEvent(
                new MicrophonePacketEvent.Connection(new MicrophonePacketEvent.Speaker(player.getUniqueId()), inGroup),
                new MicrophonePacketEvent.Packet(opusData, whispering));
        listeners.getOrDefault(MicrophonePacketEvent.class, List.of()).forEach(listener -> listener.accept(event));
    }
}
