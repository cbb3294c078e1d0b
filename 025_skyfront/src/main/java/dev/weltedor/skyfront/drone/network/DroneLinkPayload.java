/*
 * Carries a drone's link state to a client: entity id, type id, the acknowledged input sequence
 * and a DroneFlightState that writes and reads itself.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.entity.DroneFlightState;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Link state of a drone: its type id, the acknowledged input sequence and its flight state.
 */
public record DroneLinkPayload(int entityId, int typeId, int ackSeq, DroneFlightState state) implements CustomPacketPayload {
    public static final Type<DroneLinkPayload> TYPE = new Type<>(DroneMod.id("drone_link"));

    public static final StreamCodec<FriendlyByteBuf, DroneLinkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.m_130130_(p.entityId());
                buf.m_130130_(p.typeId());
                // ackSeq is written with writeInt, a fixed four-byte int, unlike the two ids. The
                // decoder reads it with readInt in the same place, so the argument order there
                // must follow this write order.
                buf.writeInt(p.ackSeq());
                p.state().write(buf);
            },
            buf -> new DroneLinkPayload(buf.m_130242_(), buf.m_130242_(), buf.readInt(), DroneFlightState.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
