/*
 * Sends the whole array of tuning values from DroneTuning.snapshot() as a count followed by that
 * many doubles. current builds a payload from a snapshot taken at call time.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.StreamCodec;

import net.minecraft.network.FriendlyByteBuf;

/** All tuning values at once, as in {@link DroneTuning#snapshot()}; at most 256 are accepted
 * when reading. */
public record DroneTuningPayload(double[] values) implements CustomPacketPayload {
    public static final Type<DroneTuningPayload> TYPE = new Type<>(DroneMod.id("drone_tuning"));

    public static DroneTuningPayload current() {
        return new DroneTuningPayload(DroneTuning.snapshot());
    }

    public static final StreamCodec<FriendlyByteBuf, DroneTuningPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.m_130130_(p.values().length); for (double v : p.values()) buf.writeDouble(v); },
            buf -> {
                int n = buf.m_130242_();
                // The count comes from the buffer, so it is checked before the array is allocated.
                // A negative count or one above 256 throws IllegalArgumentException, while 0
                // yields an empty array.
                if (n < 0 || n > 256) throw new IllegalArgumentException("Bad drone tuning length " + n);
                double[] values = new double[n];
                for (int i = 0; i < n; i++) values[i] = buf.readDouble();
                return new DroneTuningPayload(values);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
