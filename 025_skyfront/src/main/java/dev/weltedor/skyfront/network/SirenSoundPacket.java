/*
 * Tells clients to start, restart or stop the siren sound at one block. The payload holds the
 * position, a stop flag and the hearing range. The client handler first stops any siren already
 * stored for that position, so a start replaces the old sound instead of layering a second one.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → clients: (re)start the siren sound at a siren block, heard within range, or stop it.
 */
public class SirenSoundPacket implements CustomPacketPayload {
    public static final Type<SirenSoundPacket> TYPE = new Type<>(new ResourceLocation("sfw", "SirenSoundPacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, SirenSoundPacket> STREAM_CODEC = StreamCodec.ofMember(SirenSoundPacket::toBytes, SirenSoundPacket::new);

    private final BlockPos pos;
    private final boolean stop;
    /**
     * Range is in blocks. The client turns it into volume as max(1, range / 16), so a range of 64
     * plays at volume 4.
     */
    private final int range;

    @Override
    public Type<SirenSoundPacket> type() {
        return TYPE;
    }

    public SirenSoundPacket(BlockPos pos, boolean stop, int range) {
        this.pos = pos;
        this.stop = stop;
        this.range = range;
    }

    /**
     * A stop needs no range.
     */
    public SirenSoundPacket(BlockPos pos, boolean stop) {
        // Range 0 is still written to the buffer, but the client returns on stop before it reads
        // the range.
        this(pos, stop, 0);
    }

    public SirenSoundPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.stop = buf.readBoolean();
        // Fields are read in the order toBytes writes them: position, stop flag, range.
        this.range = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeBoolean(stop);
        buf.writeInt(range);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPacketHandler.handleSiren(pos, stop, range));
    }
}
