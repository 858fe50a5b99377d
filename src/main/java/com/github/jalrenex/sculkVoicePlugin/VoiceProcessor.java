/*
 * Turns decoded microphone audio into sculk vibrations. processVoicePacket filters each packet by
 * game mode, permission and restriction settings, then throttles per player on world game time. It
 * measures loudness as a root-mean-square level, maps it to a weak or strong vibration, and queues
 * a task. A repeating scheduler task, started by the constructor, drains that queue each tick,
 * sends the game event and starts the cooldown. Settings are copied out of PluginConfig, so
 * changes apply only after reloadConfig.
 */
package com.github.jalrenex.sculkVoicePlugin;

import com.github.jalrenex.sculkVoicePlugin.file.MessageHandler;
import com.github.jalrenex.sculkVoicePlugin.file.PluginConfig;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.GameEvent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class VoiceProcessor {
    private final SculkVoicePlugin plugin;
    private final PluginConfig config;
    private final MessageHandler messages;
    /**
     * Maps each player to the game tick at which their cooldown ends.
     */
    private final ConcurrentHashMap<UUID, Long> cooldowns = new ConcurrentHashMap<>();
    /**
     * Holds the unscaled loudness per player with the tick it stops being valid.
     */
    private final ConcurrentHashMap<UUID, VolumeCache> volumeCache = new ConcurrentHashMap<>();
    /**
     * Holds the game tick of each player's last accepted packet, for the sample-rate throttle.
     */
    private final ConcurrentHashMap<UUID, Long> lastProcessed = new ConcurrentHashMap<>();
    /**
     * Carries accepted vibrations from processVoicePacket to the per-tick task that emits them.
     */
    private final ConcurrentLinkedQueue<VibrationTask> pendingVibrations = new ConcurrentLinkedQueue<>();

    private boolean enabled;
    private double weakVibrationThreshold;
    private double strongVibrationThreshold;
    private int cooldownDuration;
    private boolean restrictGroups;
    private boolean restrictWhispering;
    private double whisperFactor;
    private boolean restrictSneaking;
    private double sneakFactor;
    /**
     * A tick interval, not an audio rate: it is the minimum spacing between processed packets and
     * also the cache lifetime.
     */
    private int sampleRate;

    public VoiceProcessor(SculkVoicePlugin plugin, PluginConfig config, MessageHandler messages) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        loadConfig();
        // Each constructed processor starts its own repeating drain task.
        startVibrationProcessor();
    }

    public void reloadConfig() {
        loadConfig();
    }

    private void loadConfig() {
        enabled = config.getEnabled();
        weakVibrationThreshold = config.getWeakVibrationThreshold();
        strongVibrationThreshold = config.getStrongVibrationThreshold();
        cooldownDuration = config.getCooldownDuration();
        restrictGroups = config.getRestrictGroups();
        restrictWhispering = config.getRestrictWhispering();
        whisperFactor = config.getWhisperFactor();
        restrictSneaking = config.getRestrictSneaking();
        sneakFactor = config.getSneakFactor();
        sampleRate = config.getSampleRate();
    }

    public void processVoicePacket(Player player, boolean isWhispering, boolean isInGroup, short[] decodedAudio) {
        if (!enabled || player == null || !player.isOnline()) return;
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        if (player.hasPermission("sculkvoice.ignore")) return;

        float volumeMultiplier = 1.0f;
        if (restrictGroups && !isInGroup) return;
        // Factors compound: with the defaults 0.8 and 0.7, whispering while sneaking gives 0.56. A
        // factor of zero or less drops the packet at the next check.
        if (restrictWhispering && isWhispering) volumeMultiplier *= (float) whisperFactor;
        if (restrictSneaking && player.isSneaking()) volumeMultiplier *= (float) sneakFactor;
        if (volumeMultiplier <= 0) return;

        UUID uuid = player.getUniqueId();
        long currentTime = player.getWorld().getGameTime();
        Long lastProcessedTime = lastProcessed.getOrDefault(uuid, 0L);
        // With sampleRate 5, a packet at tick 100 is accepted, packets at ticks 101 to 104 are
        // dropped, and tick 105 is accepted again. A player with no entry defaults to 0.
        if (currentTime < lastProcessedTime + sampleRate) return;
        lastProcessed.put(uuid, currentTime);

        VolumeCache cached = volumeCache.get(uuid);
        double volume;
        if (cached != null && currentTime < cached.expiryTime) {
            volume = cached.volume * volumeMultiplier;
        } else {
            volume = getVolume(decodedAudio) * volumeMultiplier;
            // The base level is stored by dividing out the multiplier, so a cache hit is rescaled
            // by whatever multiplier applies then. For example, an RMS of 1000 at 0.56 gives a
            // volume of 560 and stores 1000.
            volumeCache.put(uuid, new VolumeCache(volume / volumeMultiplier, currentTime + sampleRate)); // Guardar volumen base
        }

        VibrationType vibrationType = getQualifyingType(volume);
        // The cooldown is only checked here; it is set later, when the drain task emits the
        // vibration.
        if (vibrationType == null || isOnCooldown(uuid, player.getWorld())) return;

        // The world is captured at enqueue time, and its clock is used later for the cooldown end.
        pendingVibrations.add(new VibrationTask(player, vibrationType, uuid, player.getWorld()));
    }

    private enum VibrationType { WEAK, STRONG }

    private record VolumeCache(double volume, long expiryTime) {}

    private record VibrationTask(Player player, VibrationType type, UUID uuid, World world) {}

    /**
     * Reads every 10th sample, so 960 samples give indices 0 to 950, which is 96 values. Each
     * square is computed in int; the largest, 32768 squared, is 1073741824, which fits. The result
     * therefore lies between 0 and 32768.
     */
    private double getVolume(short[] decoded) {
        if (decoded == null || decoded.length == 0) return 0;
        double volume = 0.0;
        int step = 10;
        int count = 0;
        for (int i = 0; i < decoded.length; i += step) {
            volume += decoded[i] * decoded[i];
            count++;
        }
        return count > 0 ? Math.sqrt(volume / count) : 0;
    }

    /**
     * Comparisons are strict and the strong threshold is tested first. With the defaults, a volume
     * of exactly 1500 is WEAK and exactly 400 yields null.
     */
    private VibrationType getQualifyingType(double volume) {
        if (volume > strongVibrationThreshold) return VibrationType.STRONG;
        else if (volume > weakVibrationThreshold) return VibrationType.WEAK;
        return null;
    }

    private void startVibrationProcessor() {
        new BukkitRunnable() {
            @Override
            public void run() {
                while (!pendingVibrations.isEmpty()) {
                    VibrationTask task = pendingVibrations.poll();
                    // A player who went offline before the drain is skipped and gets no cooldown.
                    if (task != null && task.player.isOnline()) {
                        generateSculkVibration(task.player, task.type);
                        setCooldown(task.uuid, task.world);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void generateSculkVibration(Player player, VibrationType type) {
        Location location = player.getLocation();
        World world = location.getWorld();
        if (world == null) return;

        // STRONG sends PRIME_FUSE and WEAK sends STEP, both from the player's current position.
        GameEvent event = type == VibrationType.STRONG ? GameEvent.PRIME_FUSE : GameEvent.STEP;
        world.sendGameEvent(player, event, location.toVector());
        // Every emitted vibration is logged at info level, with name, type and location passed as
        // format arguments.
        plugin.getLogger().info(messages.getMessage("vibration-generated", player.getName(), type.toString(), location.toString()));
    }

    private void setCooldown(UUID uuid, World world) {
        cooldowns.put(uuid, world.getGameTime() + cooldownDuration);
    }

    /**
     * A player with no entry compares against 0, so they are not on cooldown.
     */
    private boolean isOnCooldown(UUID uuid, World world) {
        long currentTime = world.getGameTime();
        Long cooldownEnd = cooldowns.getOrDefault(uuid, 0L);
        return currentTime < cooldownEnd;
    }
}
