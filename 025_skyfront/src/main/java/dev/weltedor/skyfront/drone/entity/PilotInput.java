package dev.weltedor.skyfront.drone.entity;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;

/**
 * One sample of pilot input: a sequence number, a key bitmask, the gimbal angles and the
 * stick axes. {@link Float#NaN} gimbal angles mean no gimbal.
 */
public record PilotInput(
        int seq, byte keys,
        float gimbalYaw, float gimbalPitch,
        float roll, float pitch, float yaw, float throttle) {

    /**
     * seq -1, no keys, NaN gimbal so hasGimbal is false, and centered axes at zero throttle.
     */
    public static final PilotInput NEUTRAL = new PilotInput(-1, (byte) 0, Float.NaN, Float.NaN, 0, 0, 0, 0);

    public boolean holds(int key) {
        return (keys & key) != 0;
    }

    public boolean hasGimbal() {
        return !Float.isNaN(gimbalYaw) && !Float.isNaN(gimbalPitch);
    }

    /** Centers roll, pitch and yaw and keeps only the top two key bits and the throttle. */
    public PilotInput released() {
        // 0xc0 keeps only bits 6 and 7 of the key mask.
        byte arm = (byte) (keys & 0xc0);
        return new PilotInput(seq, arm, gimbalYaw, gimbalPitch, 0, 0, 0, throttle);
    }

    public PilotInput withSeq(int newSeq) {
        return new PilotInput(newSeq, keys, gimbalYaw, gimbalPitch, roll, pitch, yaw, throttle);
    }

    /**
     * Drops non-finite gimbal angles to NaN, zeroes non-finite axes and clamps the rest:
     * roll, pitch and yaw to -1..1, throttle to 0..1.
     */
    public PilotInput sanitized() {
        // Both angles must be finite or both become NaN, so hasGimbal never sees a single usable
        // angle.
        boolean gimbal = Float.isFinite(gimbalYaw) && Float.isFinite(gimbalPitch);
        return new PilotInput(seq, keys,
                gimbal ? gimbalYaw : Float.NaN, gimbal ? gimbalPitch : Float.NaN,
                axis(roll, -1), axis(pitch, -1), axis(yaw, -1), axis(throttle, 0));
    }

    private static float axis(float value, float min) {
        // NaN or infinite values center to 0 rather than being clamped. Throttle passes min 0, so
        // a negative throttle becomes 0.
        return Float.isFinite(value) ? Mth.m_14036_(value, min, 1f) : 0f;
    }

    /**
     * The order here must match read.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(seq);
        buf.writeByte(keys);
        buf.writeFloat(gimbalYaw);
        buf.writeFloat(gimbalPitch);
        buf.writeFloat(roll);
        buf.writeFloat(pitch);
        buf.writeFloat(yaw);
        buf.writeFloat(throttle);
    }

    public static PilotInput read(FriendlyByteBuf buf) {
        return new PilotInput(buf.m_130242_(), buf.readByte(),
                buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat());
    }
}
