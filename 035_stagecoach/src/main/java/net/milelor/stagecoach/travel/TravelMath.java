package net.milelor.stagecoach.travel;

import net.milelor.stagecoach.config.StagecoachConfig;

/**
 * Static helpers for distance, price and ride length, all driven by {@link StagecoachConfig}. The
 * board and the travel handler use the same formulas, so quoted and charged prices agree.
 */
public final class TravelMath {

    private TravelMath() {
    }

    /**
     * Horizontal (X/Z) distance between two points; height does not count.
     */
    public static double horizontalDistance(int x1, int z1, int x2, int z2) {
        // Both ends are whole block coordinates; (0,0) to (30,40) gives 50.
        double dx = x2 - x1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The XP-point fare for a ride of this distance, from the config. */
    public static int cost(double distance, StagecoachConfig cfg) {
        return price(distance, cfg.baseCost, cfg.blocksPerLevel, cfg.maxCost);
    }

    /** The item fare for a ride of this distance, in fare items. */
    public static int itemCost(double distance, StagecoachConfig cfg) {
        return price(distance, cfg.itemBaseCost, cfg.blocksPerItem, cfg.maxItemCost);
    }

    /**
     * A per-ride price: min(max, base + ceil(distance / blocksPerUnit)), so even a short ride
     * costs the base fee.
     */
    private static int price(double distance, int base, int blocksPerUnit, int max) {
        // The sum is taken as a long so it cannot overflow before the cap. For example, base 2
        // with 100 blocks per unit over 250 blocks gives 2 + 3 = 5, then min with max.
        long raw = base + (long) Math.ceil(distance / blocksPerUnit);
        return (int) Math.min(raw, max);
    }

    /** Whether this ride is farther than the configured distance cap allows. */
    public static boolean tooFar(double distance, StagecoachConfig cfg) {
        // A cap of zero or less means no limit.
        return cfg.maxDistance > 0 && distance > cfg.maxDistance;
    }

    /**
     * How much of a fare to give back when a journey ends early: percent/100, rounded down, for whole
     * units only.
     */
    public static int refundShare(int paid, int percent) {
        // Percent is clamped: 100 or more returns the whole fare, 0 or less returns nothing. 7
        // paid at 50 percent refunds 3.
        if (percent >= 100) return paid;
        if (percent <= 0 || paid <= 0) return 0;
        // Multiplying as a long keeps large fares from overflowing.
        return (int) ((long) paid * percent / 100L);
    }

    /**
     * The ride length in <b>seconds</b>: linear in distance, clamped at both ends.
     */
    public static double seconds(double distance, StagecoachConfig cfg) {
        double seconds = distance / cfg.blocksPerSecond;
        // The result never falls below minTravelSeconds or rises above maxTravelSeconds.
        return Math.max(cfg.minTravelSeconds, Math.min(cfg.maxTravelSeconds, seconds));
    }

    /** The ride length in <b>ticks</b>, rounded up so the player is never cut off early. */
    public static int ticks(double distance, StagecoachConfig cfg) {
        // There are 20 ticks per second, so 2.51 s gives 50.2 and becomes 51 ticks.
        return (int) Math.ceil(seconds(distance, cfg) * 20.0);
    }

    /** Ticks as an {@code m:ss} readout, rounded up to whole seconds. */
    public static String clock(long ticks) {
        // 61 ticks round up to 4 s and read 0:04, and 1300 ticks read 1:05. Negative ticks read
        // 0:00.
        long total = Math.max(0L, (ticks + 19) / 20);
        return (total / 60) + ":" + (total % 60 < 10 ? "0" : "") + (total % 60);
    }
}
