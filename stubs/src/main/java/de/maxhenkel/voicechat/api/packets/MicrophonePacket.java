// Stand-in for Simple Voice Chat's MicrophonePacket: opus audio from a player's microphone.
package de.maxhenkel.voicechat.api.packets;

public final class MicrophonePacket {
    private final byte[] opusEncodedData;

    public MicrophonePacket(byte[] opusEncodedData) {
        this.opusEncodedData = opusEncodedData;
    }

    /** a builder for a static (non-positional) sound packet carrying this audio */
    public StaticSoundPacket.Builder staticSoundPacketBuilder() {
        return new StaticSoundPacket.Builder(opusEncodedData);
    }
}
