package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.config.SkyfrontConfig;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/**
 * The drone's tunable figures.
 *
 * <p>Each figure is read from {@link SkyfrontConfig} on every call, unless a
 * table has been received from the server ({@linkplain #acceptFromServer}),
 * in which case that table is used until {@link #clear()}.
 *
 * <p>Booleans are carried as numbers and read as {@code > 0.5}.
 */
public final class DroneTuning {

    /**
     * One tunable figure. The order of this enum is the order of the values
     * in {@link #snapshot()} and in a table from the server.
     */
    public enum Value {
        /**
         * The declaration order is the wire layout. Reordering or inserting constants shifts every
         * index, and acceptFromServer only rejects a length mismatch.
         */
        MAVIC_CRASH_SPEED(() -> SkyfrontConfig.MAVIC_CRASH_SPEED.get()),
        MAVIC_MAX_DESCENT_SPEED(() -> SkyfrontConfig.MAVIC_MAX_DESCENT_SPEED.get()),
        /**
         * Integer config values are widened to double so they fit the table.
         */
        MAVIC_FLIGHT_SECONDS(() -> (double) SkyfrontConfig.MAVIC_FLIGHT_SECONDS.get()),
        MAVIC_3T_TOP_SPEED(() -> SkyfrontConfig.MAVIC_3T_TOP_SPEED.get()),
        MAVIC_3T_FLIGHT_SECONDS(() -> (double) SkyfrontConfig.MAVIC_3T_FLIGHT_SECONDS.get()),
        INTERCEPTOR_TOP_SPEED(() -> SkyfrontConfig.INTERCEPTOR_TOP_SPEED.get()),
        INTERCEPTOR_CRASH_SPEED(() -> SkyfrontConfig.INTERCEPTOR_CRASH_SPEED.get()),
        INTERCEPTOR_FLIGHT_SECONDS(() -> (double) SkyfrontConfig.INTERCEPTOR_FLIGHT_SECONDS.get()),
        /**
         * Stored as 1 or 0 so that flag() reads it back as true or false.
         */
        INTERCEPTOR_RATE_MODE(() -> SkyfrontConfig.INTERCEPTOR_RATE_MODE.get() ? 1D : 0D),
        INTERCEPTOR_ROLL_PITCH_RATE(() -> SkyfrontConfig.INTERCEPTOR_ROLL_PITCH_RATE.get()),
        INTERCEPTOR_YAW_RATE(() -> SkyfrontConfig.INTERCEPTOR_YAW_RATE.get()),
        INTERCEPTOR_EXPO(() -> SkyfrontConfig.INTERCEPTOR_EXPO.get()),
        INTERCEPTOR_THRUST_TO_WEIGHT(() -> SkyfrontConfig.INTERCEPTOR_THRUST_TO_WEIGHT.get());

        /** The local config value. */
        private final Supplier<Double> local;

        Value(Supplier<Double> local) {
            this.local = local;
        }
    }

    private static final Value[] VALUES = Value.values();

    /**
     * The table received from the server, or {@code null} when none is held.
     */
    private static volatile double @Nullable [] fromServer;

    public static double get(Value value) {
        // The field is read once, so a concurrent clear() cannot null it between the check and the
        // index.
        double[] received = fromServer;
        return received != null ? received[value.ordinal()] : value.local.get();
    }

    public static boolean flag(Value value) {
        return get(value) > 0.5D;
    }

    /** The whole local table, in enum order. */
    public static double[] snapshot() {
        double[] values = new double[VALUES.length];
        for (Value value : VALUES) {
            // Always reads the local config, even while a server table is held.
            values[value.ordinal()] = value.local.get();
        }
        return values;
    }

    /**
     * Adopts a table sent by the server. Ignored, with a warning, when its
     * length does not match the number of figures.
     */
    public static void acceptFromServer(double[] values) {
        if (values.length != VALUES.length) {
            DroneMod.LOGGER.warn("Drone tuning from the server has {} figures, expected {} \u2014 ignoring it",
                    values.length, VALUES.length);
            return;
        }
        // Cloned, so later writes to the caller's array do not change the adopted table.
        fromServer = values.clone();
    }

    /** Forgets the server's table, falling back to the local config. */
    public static void clear() {
        fromServer = null;
    }

    private DroneTuning() {
    }
}
