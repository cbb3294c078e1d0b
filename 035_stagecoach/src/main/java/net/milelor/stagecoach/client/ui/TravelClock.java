package net.milelor.stagecoach.client.ui;

/**
 * Smooth journey time for the travel screen. The game clock only moves in whole ticks, and not
 * always evenly; this runs on the frame clock at 20 ticks a second and eases towards the game's
 * figure, jumping only when it is far off (a lag spike or a reopened screen). It never runs backwards.
 */
public final class TravelClock {
    /** Beyond this many ticks apart the clock jumps to the game's figure instead of easing. */
    private static final double SNAP = 20.0;

    private long lastNanos;
    private double ticks = Double.NaN;

    /** Elapsed journey ticks at {@code nanoTime}, given the game's figure {@code serverTicks}. */
    public double elapsed(long nanoTime, double serverTicks) {
        if (Double.isNaN(ticks)) {
            ticks = serverTicks;
        } else {
            double ran = ticks + Math.max(0, nanoTime - lastNanos) / 50_000_000.0;
            double off = serverTicks - ran;
            double next = Math.abs(off) > SNAP ? serverTicks : ran + off * 0.1;
            ticks = Math.max(ticks, next);
        }
        lastNanos = nanoTime;
        return ticks;
    }
}
