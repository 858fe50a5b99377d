package com.github.jalrenex.sculkVoicePlugin;

import static org.junit.jupiter.api.Assertions.*;

import com.github.jalrenex.sculkVoicePlugin.file.MessageHandler;

import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;
import stubs.VoiceChat;

/**
 * Loads the plug-in as the console server does and uses it through the server, voice chat and commands. A tone of
 * peak 100 is quiet, 700 and 1000 pass the weak threshold, 3000 the strong one.
 */
class SculkVoicePluginTest {
    /**
     * World.sendGameEvent builds these lines from the event, the source's name and the Vector's
     * x,y,z; every player joins at 0.5, 64, 0.5, which is why Alex's line below has the same
     * coordinates.
     */
    private static final String WEAK = "STEP from Steve at 0.5,64.0,0.5";
    private static final String STRONG = "PRIME_FUSE from Steve at 0.5,64.0,0.5";

    /**
     * JUnit gives each test a fresh folder, so no file carries over between tests; file resolves
     * inside its SculkVoicePlugin subfolder, which must match the name in plugin.yml because
     * PluginManager builds the data folder from that name.
     */
    @TempDir
    Path plugins;
    private Server server;
    private JavaPlugin plugin;
    private VoiceChat voiceChat;
    private Player steve;

    private Path file(String name) {
        return plugins.resolve("SculkVoicePlugin").resolve(name);
    }

    /** Writes config.yml first unless it is null; Steve joins and the sample-rate window passes. */
    private void start(boolean withVoiceChat, String config) throws Exception {
        if (config != null) {
            // The data folder does not exist before the first load, and writing config.yml here
            // means the plug-in finds a file already present when it loads.
            Files.createDirectories(file(""));
            Files.writeString(file("config.yml"), config);
        }
        // Calling start a second time in one test builds a new, separate server over the same
        // folder, so files written by the first one are still there.
        server = new Server(plugins.toFile());
        // The test's class loader supplies plugin.yml and the resources, so the plug-in's main
        // class and its config.yml and messages.yml come from the test classpath.
        plugin = ConsoleServer.start(server, getClass().getClassLoader(), withVoiceChat);
        // This is null when withVoiceChat is false, and the cast of null still succeeds.
        voiceChat = (VoiceChat) server.getPluginManager().getPlugin("voicechat");
        steve = server.join("Steve");
        tick(5);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    private List<String> events() {
        // The list is live, not a copy: later ticks append to it, which is why talk copies the
        // slice it returns.
        return steve.getWorld().getGameEvents();
    }

    /** After the cooldown, Steve talks; returns the game events of the next tick. */
    private List<String> talk(int peak, boolean whispering, boolean inGroup) throws Exception {
        // before is counted only after the wait, so events that earlier speech produces during
        // these ticks fall outside the returned slice.
        tick(25);
        int before = events().size();
        voiceChat.talk(steve, peak, whispering, inGroup);
        tick(1);
        // subList is a view of the live list, and later appends would invalidate it, so the slice
        // is copied.
        return List.copyOf(events().subList(before, events().size()));
    }

    private List<String> talk(int peak) throws Exception {
        return talk(peak, false, false);
    }

    private String command(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
        // This assumes the command sent at least one reply; with no messages, get(-1) throws.
        return sender.getReceivedMessages().get(sender.getReceivedMessages().size() - 1);
    }

    @Test
    void loadWritesTheJarFilesAndKeepsAnEditedOne() throws Exception {
        start(true, null);
        for (String name : List.of("config.yml", "messages.yml")) {
            assertArrayEquals(getClass().getResourceAsStream("/" + name).readAllBytes(), Files.readAllBytes(file(name)));
        }
        // The second server starts over the same folder with config.yml already edited, and the
        // file must come through unchanged.
        start(true, "sample-rate: 9\n");
        assertEquals("sample-rate: 9\n", Files.readString(file("config.yml")));
    }

    @Test
    void enableRegistersWithVoiceChatAndDisablesWithoutIt() throws Exception {
        start(true, null);
        assertTrue(plugin.isEnabled() && voiceChat.hasListener(MicrophonePacketEvent.class));
        // Without the voicechat plug-in loaded, the plug-in ends up disabled even though
        // enablePlugins enabled it.
        start(false, null);
        assertFalse(plugin.isEnabled());
    }

    @Test
    void loudnessPicksTheGameEventOnTheNextTick() throws Exception {
        start(true, null);
        List<MicrophonePacketEvent> packets = new ArrayList<>();
        // This second listener collects the raw packets, so Steve's encoded 3000 tone can be
        // replayed below as Alex's.
        voiceChat.registerEvent(MicrophonePacketEvent.class, packets::add);
        // Steve talks directly here, with no 25-tick wait; start has already ticked 5 times.
        voiceChat.talk(steve, 3000, false, false);
        assertEquals(List.of(), events());
        tick(1);
        assertEquals(List.of(STRONG), events());
        assertEquals(List.of(WEAK), talk(1000));
        assertEquals(List.of(), talk(100));
        // Alex's loud packet, then Steve's quiet one: each voice is decoded apart.
        tick(25);
        // Alex sends the exact bytes of Steve's 3000 packet, and Steve's quiet packet in the same
        // tick still gives nothing, so only Alex's PRIME_FUSE is added after STRONG and WEAK.
        voiceChat.send(server.join("Alex"), packets.get(0).getPacket().getOpusEncodedData(), false, false);
        voiceChat.talk(steve, 100, false, false);
        tick(1);
        assertEquals(List.of(STRONG, WEAK, "PRIME_FUSE from Alex at 0.5,64.0,0.5"), events());
    }

    @Test
    void toggleWritesTheFlagAndSwitchesVibrations() throws Exception {
        start(true, null);
        // The console sender holds every permission, and the reply arrives with its colour code
        // already turned into the section sign.
        assertEquals("§cSculk vibrations from voice disabled.", command(server.getConsoleSender(), "sculkvoice toggle"));
        assertTrue(Files.readString(file("config.yml")).contains("enabled: false"));
        assertEquals(List.of(), talk(3000));
        assertEquals("§aSculk vibrations from voice enabled.", command(server.getConsoleSender(), "sculkvoice toggle"));
        assertEquals(List.of(STRONG), talk(3000));
    }

    @Test
    void reloadAppliesAnEditedThresholdAndMessage() throws Exception {
        start(true, null);
        // The whole config.yml is replaced by a single key; after reload, a 1000 tone, which gave
        // STEP under the default threshold, no longer reaches the weak threshold.
        Files.writeString(file("config.yml"), "weak-vibration-threshold: 900\n");
        Files.writeString(file("messages.yml"), "reload-success: '&bDone'\n");
        assertEquals("§bDone", command(server.getConsoleSender(), "sculkvoice reload"));
        // messages.yml now holds only reload-success, yet the usage reply is still the jar's text.
        assertEquals("§eUsage: /sculkvoice <toggle|reload>", command(server.getConsoleSender(), "sculkvoice"));
        assertEquals(List.of(), talk(1000));
    }

    @Test
    void commandRepliesNoPermissionOrUsage() throws Exception {
        start(true, null);
        // Steve joined with no permissions, so toggle is refused and vibrations stay on.
        assertEquals("§cYou do not have permission to use this command.", command(steve, "sculkvoice toggle"));
        assertEquals(List.of(STRONG), talk(3000));
        for (String line : List.of("sculkvoice", "sculkvoice foo")) {
            assertEquals("§eUsage: /sculkvoice <toggle|reload>", command(server.getConsoleSender(), line));
        }
    }

    @Test
    void creativeSpectatorAndIgnoredPlayersMakeNoVibration() throws Exception {
        start(true, null);
        for (GameMode mode : List.of(GameMode.CREATIVE, GameMode.SPECTATOR)) {
            steve.setGameMode(mode);
            assertEquals(List.of(), talk(3000));
        }
        steve.setGameMode(GameMode.SURVIVAL);
        // With ignore permission, Steve makes no vibration even in survival.
        steve.addPermission("sculkvoice.ignore");
        assertEquals(List.of(), talk(3000));
    }

    @Test
    void groupRestrictionLetsOnlyGroupVoicesThrough() throws Exception {
        // The nested YAML is read by the dotted path restrictions.groups; only a packet flagged as
        // in a group passes.
        start(true, "restrictions:\n  groups: true\n");
        assertEquals(List.of(), talk(3000, false, false));
        assertEquals(List.of(STRONG), talk(3000, false, true));
    }

    @Test
    void whisperingAndSneakingLowerTheVolumeAndAZeroFactorDropsThePacket() throws Exception {
        start(true, null);
        // A 700 tone only just passes the weak threshold, so whispering or sneaking alone drops it
        // below.
        assertEquals(List.of(WEAK), talk(700));
        assertEquals(List.of(), talk(700, true, false));
        steve.setSneaking(true);
        assertEquals(List.of(), talk(700));

        // The whispered packet, scaled to zero, is dropped without taking the sample-rate window,
        // so the normal packet in the same window is the one measured.
        start(true, "restrictions:\n  whisper-factor: 0\n");
        voiceChat.talk(steve, 3000, true, false);
        voiceChat.talk(steve, 3000, false, false);
        tick(1);
        assertEquals(List.of(STRONG), events());
    }

    @Test
    void onlyOnePacketPerSampleRateIsMeasured() throws Exception {
        start(true, null);
        // The first packet in the window is measured: 1000 gives STEP and the 3000 after it is
        // ignored.
        voiceChat.talk(steve, 1000, false, false);
        voiceChat.talk(steve, 3000, false, false);
        tick(1);
        assertEquals(List.of(WEAK), events());
    }

    @Test
    void cooldownHoldsBackTheNextVibration() throws Exception {
        start(true, null);
        voiceChat.talk(steve, 3000, false, false);
        // Ten ticks still fall within the cooldown, so the second 3000 tone adds nothing.
        tick(10);
        voiceChat.talk(steve, 3000, false, false);
        tick(1);
        assertEquals(List.of(STRONG), events());
    }

    @Test
    void emptyPacketsAreNotMeasuredAndPlayersGoneOfflineMakeNoVibration() throws Exception {
        start(true, null);
        // An empty packet does not take the sample-rate window, so the 3000 packet after it is the
        // one measured.
        voiceChat.send(steve, new byte[0], false, false);
        voiceChat.talk(steve, 3000, false, false);
        tick(1);
        assertEquals(List.of(STRONG), events());
        tick(25);
        voiceChat.talk(steve, 3000, false, false);
        // Steve goes offline before the tick that would handle his packet, so neither this packet
        // nor the next talk adds an event.
        steve.setOnline(false);
        assertEquals(List.of(), talk(3000));
        assertEquals(List.of(STRONG), events());
    }

    @Test
    void messagesFormatArgumentsAndNameMissingKeys() throws Exception {
        start(true, null);
        // A separate MessageHandler built from the loaded plug-in reads the messages.yml that was
        // written on load.
        MessageHandler messages = new MessageHandler(plugin);
        assertEquals("Steve made a WEAK vibration at here", messages.getMessage("vibration-generated", "Steve", "WEAK", "here"));
        // A missing key gives a red line that names the key rather than null.
        assertEquals("§cMessage not found: nope", messages.getMessage("nope"));
    }
}
