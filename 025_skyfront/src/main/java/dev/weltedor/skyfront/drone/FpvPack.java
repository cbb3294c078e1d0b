package dev.weltedor.skyfront.drone;

import net.minecraft.util.Mth;

/**
 * The FPV drone's battery, in volts.
 *
 * <p>The pack's voltage is not stored: it is derived from the drone's charge fraction as a resting
 * (open-circuit) voltage read off {@link #CELL_CURVE}.
 */
public final class FpvPack {

    /** Per-cell bands, from full to empty. */
    public static final double CELL_FULL = 4.2;
    public static final double CELL_LOW = 3.5;
    public static final double CELL_LAND = 3.0;
    public static final double CELL_CUTOFF = 2.75;
    public static final double CELL_EMPTY = 2.6;

    /** Resting cell voltage at each state of charge (fraction of full, then volts per cell). */
    private static final double[][] CELL_CURVE = {
            {0.00, 2.60}, {0.03, 2.75}, {0.06, 2.88}, {0.10, 3.00}, {0.25, 3.20},
            {0.475, 3.50}, {0.70, 3.80}, {0.85, 4.00}, {1.00, 4.20},
    };

    /**
     * Share of the power left at {@link #CELL_CUTOFF}; below the cutoff the output drops linearly
     * to nothing by {@link #CELL_EMPTY}.
     */
    private static final double FADE_AT_CUTOFF = 0.45;
    private static final double FADE_AT_EMPTY = 0.0;

    private FpvPack() {}

    /** Resting voltage of one cell at the given state of charge. */
    public static double openCircuitCellVolts(float charge) {
        // The charge is clamped to 0..1, so an over- or under-range charge reads as a full or
        // empty cell.
        double soc = Mth.m_14036_(charge, 0.0F, 1.0F);
        // Linear interpolation between curve rows. Example: charge 0.5 falls between 0.475 (3.50
        // V) and 0.70 (3.80 V), so factor = 0.025 / 0.225 ≈ 0.111 and the result is ≈ 3.533 V.
        for (int i = 1; i < CELL_CURVE.length; i++) {
            if (soc <= CELL_CURVE[i][0]) {
                double span = CELL_CURVE[i][0] - CELL_CURVE[i - 1][0];
                // This guards against dividing by zero if two rows ever share a charge.
                double factor = span > 0.0 ? (soc - CELL_CURVE[i - 1][0]) / span : 0.0;
                return Mth.m_14139_(factor, CELL_CURVE[i - 1][1], CELL_CURVE[i][1]);
            }
        }
        // The soc is clamped to at most 1.0 and the last row sits at 1.00, so the loop normally
        // returns before this line.
        return CELL_CURVE[CELL_CURVE.length - 1][1];
    }

    /**
     * The share of its power a drone can still deliver at this voltage: full at or above the
     * landing band, easing off to {@link #FADE_AT_CUTOFF} at the cutoff and to nothing at empty.
     */
    public static float powerFade(double cellVolts) {
        if (cellVolts >= CELL_LAND) return 1.0F;
        if (cellVolts >= CELL_CUTOFF) {
            // Example: 2.875 V is halfway from 3.0 to 2.75, so through = 0.5 and the result is
            // 0.725.
            double through = (CELL_LAND - cellVolts) / (CELL_LAND - CELL_CUTOFF);
            return (float) Mth.m_14139_(Mth.m_14008_(through, 0.0, 1.0), 1.0, FADE_AT_CUTOFF);
        }
        double through = (CELL_CUTOFF - cellVolts) / (CELL_CUTOFF - CELL_EMPTY);
        // Below 2.6 V, through is clamped to 1, so the fade stays at 0.
        return (float) Mth.m_14139_(Mth.m_14008_(through, 0.0, 1.0), FADE_AT_CUTOFF, FADE_AT_EMPTY);
    }
}
