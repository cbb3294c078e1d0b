/*
 * Carries a drone's entity id and a PilotInput from client to server, where only the drone's
 * controlling player has it applied. The codec writes the id and then lets PilotInput write and
 * read its own fields. pack folds six movement keys into one byte of bit flags.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.entity.PilotInput;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The pilot's input for a drone; the server only applies it from the drone's controlling player.
 */
public record DroneInputPayload(int entityId, PilotInput input) implements CustomPacketPayload {
    /** Movement key bits, packed by {@link #pack}. */
    public static final int FORWARD = 1;
    public static final int BACKWARD = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int UP = 1 << 4;
    public static final int DOWN = 1 << 5;
    /** Arm bits, not set by {@link #pack}. */
    public static final int ARM_SET = 1 << 6;
    public static final int ARM_ON = 1 << 7;

    /**
     * Each true key ORs in its own bit: forward plus up gives 1 | 16 = 17. The ARM bits 6 and 7
     * are never set here, and since the six flags fit in bits 0 to 5 (at most 63), the cast to
     * byte never gives a negative value.
     */
    public static byte pack(boolean forward, boolean backward, boolean left, boolean right, boolean up, boolean down) {
        int bits = 0;
        if (forward) bits |= FORWARD;
        if (backward) bits |= BACKWARD;
        if (left) bits |= LEFT;
        if (right) bits |= RIGHT;
        if (up) bits |= UP;
        if (down) bits |= DOWN;
        return (byte) bits;
    }

    public static final Type<DroneInputPayload> TYPE = new Type<>(DroneMod.id("drone_input"));

    public static final StreamCodec<FriendlyByteBuf, DroneInputPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.m_130130_(p.entityId());
                // PilotInput.read must mirror this write, because decoding reads the id first and
                // then hands the rest of the buffer to PilotInput.
                p.input().write(buf);
            },
            buf -> new DroneInputPayload(buf.m_130242_(), PilotInput.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
