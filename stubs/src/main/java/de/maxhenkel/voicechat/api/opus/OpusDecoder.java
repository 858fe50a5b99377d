// Stand-in for Simple Voice Chat's Opus decoder: 48 kHz mono.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    /** Decodes one Opus packet into PCM samples. */
    short[] decode(byte[] data);
}
