// Stand-in for Simple Voice Chat's StaticSoundPacket: audio played to a player without position, on a channel.
package de.maxhenkel.voicechat.api.packets;

import java.util.UUID;

/**
 * Only the sender can be read back from this packet, whereas Simple Voice Chat's sound packets
 * also expose their channel id and audio data.
 */
public final class StaticSoundPacket {
    private final UUID channelId;
    private final UUID sender;
    private final byte[] opusEncodedData;

    private StaticSoundPacket(UUID channelId, UUID sender, byte[] opusEncodedData) {
        this.channelId = channelId;
        this.sender = sender;
        this.opusEncodedData = opusEncodedData;
    }

    public UUID getSender() {
        return sender;
    }

    public static final class Builder {
        private final byte[] data;
        private UUID channelId;
        private UUID sender;

        Builder(byte[] data) {
            this.data = data;
        }

        public Builder channelId(UUID channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder sender(UUID sender) {
            this.sender = sender;
            return this;
        }

        public StaticSoundPacket build() {
            if (channelId == null) throw new IllegalStateException("No channel id");
            return new StaticSoundPacket(channelId, sender, data);
        }
    }
}
