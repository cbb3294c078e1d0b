package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client-reported ram contact between a drone and a target. Only entity ids are sent; the server
 * resolves both entities itself.
 */
public record DroneRamPayload(int droneId, int targetId) implements CustomPacketPayload {
    public static final Type<DroneRamPayload> TYPE = new Type<>(DroneMod.id("drone_ram"));

    /**
     * Only the two ids travel. The server handler looks both up in the pilot's level and drops the
     * report if the drone isn't theirs or the target is missing.
     */
    public static final StreamCodec<FriendlyByteBuf, DroneRamPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.m_130130_(p.droneId());
                buf.m_130130_(p.targetId());
            },
            buf -> new DroneRamPayload(buf.m_130242_(), buf.m_130242_()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
