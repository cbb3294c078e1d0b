/*
 * Sends a Shahed's flight state from server to clients: entity id, exact position, target, dive
 * mode, health fraction, falling flag, dive progress and final-leg flag. toBytes and the buffer
 * constructor must list the fields in the same order and with the same types. handle queues a call
 * to the client handler with the id and position, and that call moves the client's copy toward the
 * server's track.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Server → clients: the flight state of a Shahed, sent when it starts flying and then
 * periodically, so clients can pull their copy back onto the server's track.
 */
public class ShahedSpawnPacket implements CustomPacketPayload {
    public static final Type<ShahedSpawnPacket> TYPE = new Type<>(new ResourceLocation("sfw", "ShahedSpawnPacket".toLowerCase()));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShahedSpawnPacket> STREAM_CODEC = StreamCodec.ofMember(ShahedSpawnPacket::toBytes, ShahedSpawnPacket::new);

    /**
     * The server's entity id, which the client uses to find its own copy in the client level.
     */
    private final int entityId;
    /**
     * Written as three doubles, so the client receives the server's coordinates at full precision.
     */
    private final Vec3 position;
    private final BlockPos target;
    /**
     * Sent as a plain string.
     */
    private final String diveMode;
    private final float healthFraction;
    private final boolean falling;
    private final float diveProgress;
    private final boolean finalLeg;

    @Override
    public Type<ShahedSpawnPacket> type() {
        return TYPE;
    }

    public ShahedSpawnPacket(int entityId, Vec3 position, BlockPos target, String diveMode, float healthFraction,
                             boolean falling, float diveProgress, boolean finalLeg) {
        this.entityId = entityId;
        this.position = position;
        this.target = target;
        this.diveMode = diveMode;
        this.healthFraction = healthFraction;
        this.falling = falling;
        this.diveProgress = diveProgress;
        this.finalLeg = finalLeg;
    }

    /**
     * Reads the fields in the order toBytes writes them.
     */
    public ShahedSpawnPacket(RegistryFriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        // The three doubles are read in x, y, z order, matching toBytes.
        this.position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        this.target = buf.m_130135_();
        this.diveMode = buf.m_130277_();
        this.healthFraction = buf.readFloat();
        this.falling = buf.readBoolean();
        this.diveProgress = buf.readFloat();
        this.finalLeg = buf.readBoolean();
    }

    /**
     * Any field added here needs a matching read at the same place in the buffer constructor, or
     * every later field is misread.
     */
    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeDouble(position.f_82479_);
        buf.writeDouble(position.f_82480_);
        buf.writeDouble(position.f_82481_);
        buf.m_130064_(target);
        buf.m_130070_(diveMode);
        buf.writeFloat(healthFraction);
        buf.writeBoolean(falling);
        buf.writeFloat(diveProgress);
        buf.writeBoolean(finalLeg);
    }

    public void handle(IPayloadContext ctx) {
        // The client handler ignores ids with no entity in the client level and ids whose entity
        // is not a ShahedEntity.
        ctx.enqueueWork(() -> ClientPacketHandler.handleShahedSync(entityId, position));
    }
}
