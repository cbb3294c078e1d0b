/*
 * Carries a pilot's grenade-drop order from client to server as the drone's entity id and an atSeq
 * number; DroneServerPayloadHandler.dropGrenade passes atSeq to orderDrop once the sender is
 * confirmed as the drone's controller.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Pilot pressed drop - release the grenade. Same {@code atSeq} contract as
 * {@link DroneSelfDestructPayload}.
 */
public record DroneDropPayload(int entityId, int atSeq) implements CustomPacketPayload {
    public static final Type<DroneDropPayload> TYPE = new Type<>(DroneMod.id("drone_drop"));

    /**
     * Both ints go out through m_130130_ and come back through m_130242_; Java evaluates
     * constructor arguments left to right, so entityId is read before atSeq, matching the write
     * order.
     */
    public static final StreamCodec<FriendlyByteBuf, DroneDropPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.m_130130_(p.entityId());
                buf.m_130130_(p.atSeq());
            },
            buf -> new DroneDropPayload(buf.m_130242_(), buf.m_130242_()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
