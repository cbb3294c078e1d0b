/*
 * Tells a client that control has ended, giving a Reason and a position as three doubles.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

public record StopControlPayload(StopControlPayload.Reason reason, double x, double y, double z) implements CustomPacketPayload {
    public enum Reason { NORMAL, OUT_OF_RANGE, DESTROYED, CRASHED, BATTERY }
    /**
     * values() returns a fresh array on each call, so it is cached once and decoding can index
     * into it directly.
     */
    private static final Reason[] REASONS = Reason.values();

    public static final Type<StopControlPayload> TYPE = new Type<>(DroneMod.id("stop_control"));

    /**
     * The reason travels as its ordinal in a single byte, so reordering or inserting Reason
     * constants changes what received bytes mean. A byte outside 0 to 4 makes the array index
     * throw during decoding.
     */
    public static final StreamCodec<FriendlyByteBuf, StopControlPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeByte(p.reason().ordinal()); buf.writeDouble(p.x()); buf.writeDouble(p.y()); buf.writeDouble(p.z()); },
            buf -> new StopControlPayload(REASONS[buf.readByte()], buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
