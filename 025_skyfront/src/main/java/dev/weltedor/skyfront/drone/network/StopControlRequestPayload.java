package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * C2S voluntary exit - the server releases control of the named drone, or of whichever drone the
 * player is flying.
 */
public record StopControlRequestPayload(int entityId) implements CustomPacketPayload {
    public static final Type<StopControlRequestPayload> TYPE = new Type<>(DroneMod.id("stop_control_request"));

    /**
     * Only the entity id is sent. If it doesn't name one of the player's drones, the handler falls
     * back to the drone they fly, so a stale id still ends control.
     */
    public static final StreamCodec<FriendlyByteBuf, StopControlRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> buf.m_130130_(payload.entityId()),
            buf -> new StopControlRequestPayload(buf.m_130242_()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
