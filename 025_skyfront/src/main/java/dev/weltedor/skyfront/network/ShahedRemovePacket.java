/*
 * Carries a single entity id and passes it to ClientPacketHandler.handleShahedRemove on the
 * context's work queue. The id travels as one int, written by toBytes and read back by the buffer
 * constructor.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.resources.ResourceLocation;

public class ShahedRemovePacket implements CustomPacketPayload {
    /**
     * Resolves to "shahedremovepacket" in the sfw namespace.
     */
    public static final Type<ShahedRemovePacket> TYPE = new Type<>(new ResourceLocation("sfw", "ShahedRemovePacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShahedRemovePacket> STREAM_CODEC = StreamCodec.ofMember(ShahedRemovePacket::toBytes, ShahedRemovePacket::new);

    private final int entityId;

    @Override
    public Type<ShahedRemovePacket> type() {
        return TYPE;
    }

    public ShahedRemovePacket(int entityId) {
        this.entityId = entityId;
    }

    public ShahedRemovePacket(RegistryFriendlyByteBuf buf) {
        this.entityId = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeInt(entityId);
    }

    public void handle(IPayloadContext ctx) {
        // The id is passed on without any check; whatever value arrives reaches the client
        // handler.
        ctx.enqueueWork(() ->
        {
            ClientPacketHandler.handleShahedRemove(entityId);
        });
    }

    public int getEntityId() {
        return entityId;
    }
}
