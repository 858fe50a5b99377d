// Stand-in for Simple Voice Chat's event of one microphone packet: who sent it and the Opus audio it holds.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public record MicrophonePacketEvent(Connection connection, Packet packet) {
    public Connection getSenderConnection() {
        return connection;
    }

    public Packet getPacket() {
        return packet;
    }

    /** The sender's voice-chat connection: the player, and whether they talk in a group. */
    public record Connection(Speaker player, boolean inGroup) {
        public Speaker getPlayer() {
            return player;
        }

        public boolean isInGroup() {
            return inGroup;
        }
    }

    public record Speaker(UUID uuid) {
        public UUID getUuid() {
            return uuid;
        }
    }

    public record Packet(byte[] opusEncodedData, boolean whispering) {
        public byte[] getOpusEncodedData() {
            return opusEncodedData;
        }

        public boolean isWhispering() {
            return whispering;
        }
    }
}
