/*
 * Carries a batch of debris spawns from server to clients in one payload. The writer lambda emits
 * a count and then each piece's fields, and the reader lambda rebuilds Spawn records from that
 * same sequence, so the two must change together. handle passes the decoded list to
 * DebrisClient.spawn as queued work through the payload context.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.client.DebrisClient;
import dev.weltedor.skyfront.entity.DebrisEntity;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.IPayloadContext;
import dev.weltedor.skyfront.port.RegistryFriendlyByteBuf;
import dev.weltedor.skyfront.port.StreamCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Server → clients: batch of debris pieces, each carrying its position, velocity,
 * yaw, attitude and spin.
 */
public record DebrisBurstPacket(List<DebrisEntity.Spawn> pieces) implements CustomPacketPayload {

    public static final Type<DebrisBurstPacket> TYPE = new Type<>(
            new ResourceLocation("sfw", "debris_burst"));

    /**
     * The per-piece order is ordinal, three position doubles, three velocity floats, yRot,
     * attitude, spin. A field added or moved in one lambda but not the other shifts every later
     * read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DebrisBurstPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
                buf.m_130130_(packet.pieces.size());
                for (DebrisEntity.Spawn s : packet.pieces) {
                    // The piece kind travels as its enum ordinal and comes back through Piece.of,
                    // so both sides need the same constant order in Piece.
                    buf.m_130130_(s.piece().ordinal());
                    buf.writeDouble(s.position().f_82479_);
                    buf.writeDouble(s.position().f_82480_);
                    buf.writeDouble(s.position().f_82481_);
                    // Velocity is narrowed to float, so clients see a slightly rounded value,
                    // while position keeps full double precision.
                    buf.writeFloat((float) s.velocity().f_82479_);
                    buf.writeFloat((float) s.velocity().f_82480_);
                    buf.writeFloat((float) s.velocity().f_82481_);
                    buf.writeFloat(s.yRot());
                    buf.m_269101_(s.attitude());
                    buf.m_269582_(s.spin());
                }
            }, buf -> {
                int count = buf.m_130242_();
                // The list is presized to the received count, and a count of zero yields an empty
                // batch.
                List<DebrisEntity.Spawn> pieces = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    DebrisEntity.Piece piece = DebrisEntity.Piece.of(buf.m_130242_());
                    Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    Vec3 velocity = new Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat());
                    float yRot = buf.readFloat();
                    Quaternionf attitude = buf.m_269131_();
                    Vector3f spin = buf.m_269394_();
                    pieces.add(new DebrisEntity.Spawn(piece, position, velocity, yRot, attitude, spin));
                }
                return new DebrisBurstPacket(pieces);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DebrisBurstPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> DebrisClient.spawn(packet.pieces()));
    }
}
