/*
 * Tells a client that control of a drone has begun: entity id, control range, position, yRot and
 * xRot, type id, armed flag and charge. The codec writes all ten fields in declaration order, and
 * the decoder reads them back in that same order as constructor arguments.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

public record StartControlPayload(int entityId, double controlRange, double x, double y, double z,
                                  float yRot, float xRot, int typeId, boolean armed,
                                  float charge) implements CustomPacketPayload {
    public static final Type<StartControlPayload> TYPE = new Type<>(DroneMod.id("start_control"));

    public static final StreamCodec<FriendlyByteBuf, StartControlPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.m_130130_(p.entityId());
                buf.writeDouble(p.controlRange());
                buf.writeDouble(p.x());
                buf.writeDouble(p.y());
                buf.writeDouble(p.z());
                buf.writeFloat(p.yRot());
                buf.writeFloat(p.xRot());
                // typeId goes out through m_130130_, as entityId does, and both are read with
                // m_130242_. The remaining fields use fixed-width writes, so swapping any write or
                // read corrupts every field that follows it.
                buf.m_130130_(p.typeId());
                buf.writeBoolean(p.armed());
                buf.writeFloat(p.charge());
            },
            buf -> new StartControlPayload(
                    buf.m_130242_(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
