/*
 * Tells a client to open the radar screen for one block position. The position is the only field
 * on the wire, and handle passes it to ShahedRadarScreen.open as queued work.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.client.gui.ShahedRadarScreen;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class OpenRadarScreenPacket implements CustomPacketPayload {
    /**
     * The class name is lowercased because resource location paths reject uppercase letters, which
     * gives the path openradarscreenpacket.
     */
    public static final Type<OpenRadarScreenPacket> TYPE = new Type<>(new ResourceLocation("sfw", "OpenRadarScreenPacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRadarScreenPacket> STREAM_CODEC = StreamCodec.ofMember(
            OpenRadarScreenPacket::toBytes,
            OpenRadarScreenPacket::new);

    @Override
    public Type<OpenRadarScreenPacket> type() {
        return TYPE;
    }
    private final BlockPos pos;

    public OpenRadarScreenPacket(BlockPos pos) {
        this.pos = pos;
    }

    /**
     * This decoding constructor is used by the codec and must read exactly what toBytes writes.
     */
    public OpenRadarScreenPacket(final RegistryFriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
    }

    public void toBytes(final RegistryFriendlyByteBuf buffer) {
        buffer.m_130064_(this.pos);
    }

    public void handle(final IPayloadContext contextSupplier) {
        contextSupplier.enqueueWork(() -> {
            ShahedRadarScreen.open(this.pos);
        });
    }
}
