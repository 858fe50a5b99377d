// Stand-in for Simple Voice Chat's event of one microphone packet: who sent it and the Opus audio it holds.
// Each component is named as the accessor that listeners call.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public record MicrophonePacketEvent(Connection getSenderConnection, Packet getPacket) {
    public record Connection(Speaker getPlayer, boolean isInGroup) {}

    public record Speaker(UUID getUuid) {}

    public record Packet(byte[] getOpusEncodedData, boolean isWhispering) {}
}
