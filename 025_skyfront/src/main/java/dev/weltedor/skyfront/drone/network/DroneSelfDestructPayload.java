package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Pilot pressed self-destruct - detonate the drone (Interceptor only; silently ignored otherwise
 * or once the drone is wrecked). {@code atSeq} is handed on with the order.
 */
public record DroneSelfDestructPayload(int entityId, int atSeq) implements CustomPacketPayload {
    public static final Type<DroneSelfDestructPayload> TYPE = new Type<>(DroneMod.id("drone_self_destruct"));

    /**
     * Same layout as DroneDropPayload: entityId, then atSeq. Any id decodes here; the Interceptor
     * and wrecked checks happen in the server handler.
     */
    public static final StreamCodec<FriendlyByteBuf, DroneSelfDestructPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.m_130130_(p.entityId()); buf.m_130130_(p.atSeq()); },
            buf -> new DroneSelfDestructPayload(buf.m_130242_(), buf.m_130242_()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
