/*
 * Carries a drone's simulated state at a given simTick: entity id, position, velocity, yRot and
 * xRot, and an orientation quaternion. The record holds the velocity as doubles, but the codec
 * narrows it to floats, so a decoded payload holds the float-rounded values.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Drone position, velocity, rotation and orientation quaternion at a simulation tick. The velocity
 * is sent as floats.
 */
public record DroneStatePayload(int entityId, int simTick,
                                double x, double y, double z,
                                double vx, double vy, double vz,
                                float yRot, float xRot,
                                float qx, float qy, float qz, float qw) implements CustomPacketPayload {
    public static final Type<DroneStatePayload> TYPE = new Type<>(DroneMod.id("drone_state"));

    public static final StreamCodec<FriendlyByteBuf, DroneStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The two ints use m_130130_ and are read back by m_130242_. Every positional read
                // in the decoder must match this sequence field for field, or all later fields
                // shift.
                buf.m_130130_(p.entityId());
                buf.m_130130_(p.simTick());
                // Position stays double on the wire, so it keeps full precision, unlike the
                // velocity below.
                buf.writeDouble(p.x());
                buf.writeDouble(p.y());
                buf.writeDouble(p.z());
                // The cast drops precision. A vx of 0.1 is sent as a float and decodes to
                // 0.10000000149011612 once it is widened back to double.
                buf.writeFloat((float) p.vx());
                buf.writeFloat((float) p.vy());
                buf.writeFloat((float) p.vz());
                buf.writeFloat(p.yRot());
                buf.writeFloat(p.xRot());
                buf.writeFloat(p.qx());
                buf.writeFloat(p.qy());
                buf.writeFloat(p.qz());
                buf.writeFloat(p.qw());
            },
            buf -> new DroneStatePayload(buf.m_130242_(), buf.m_130242_(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
