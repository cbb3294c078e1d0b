package net.milelor.stagecoach.travel;

/**
 * The scenery along a journey's road, as pure functions of the journey seed and a cell index, so the
 * same journey always shows the same hills, trees and roadside, however the screen is scrolled or
 * reopened.
 */
public final class Landscape {
    private Landscape() {}

    /** A value in [0, 1) fixed by the seed, a salt telling the uses apart, and the index. */
    public static double unit(long seed, int salt, long n) {
        // SplitMix64 finaliser over the three inputs; the top 53 bits make the double.
        long z = seed + salt * 0x9E3779B97F4A7C15L + n * 0xD1B54A32D192ED03L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        return (z >>> 11) * 0x1.0p-53;
    }

    /**
     * Hill height in [0, 1] at {@code x} for one parallax layer: smooth value noise with crests about
     * {@code len} apart, plus a finer octave.
     */
    public static double hill(long seed, int layer, double x, double len) {
        double coarse = smooth(seed, 100 + layer, x / len);
        double fine = smooth(seed, 200 + layer, x / (len * 0.5));
        return (coarse + 0.35 * fine) / 1.35;
    }

    private static double smooth(long seed, int salt, double t) {
        double i = Math.floor(t);
        double f = t - i;
        double s = f * f * (3.0 - 2.0 * f);
        double a = unit(seed, salt, (long) i);
        double b = unit(seed, salt, (long) i + 1);
        return a + (b - a) * s;
    }

    /** Whether a treeline cell holds a tree (a bit over half of them do). */
    public static boolean hasTree(long seed, long cell) {
        return unit(seed, 11, cell) < 0.55;
    }

    /** The tree's drift within its cell, -8 to 8 px. */
    public static float treeOffset(long seed, long cell) {
        return (float) ((unit(seed, 13, cell) - 0.5) * 16.0);
    }

    /** The tree's height, 24 to 40 px. */
    public static int treeHeight(long seed, long cell) {
        return 24 + (int) (unit(seed, 17, cell) * 17.0);
    }

    /** 0 oak, 1 spruce, 2 birch. */
    public static int treeKind(long seed, long cell) {
        return (int) (unit(seed, 19, cell) * 3.0);
    }

    /** The wear on a road tile: 0 none (most tiles), 1 coarse dirt, 2 gravel. */
    public static int roadTile(long seed, long tile) {
        double u = unit(seed, 23, tile);
        return u < 0.75 ? 0 : u < 0.88 ? 1 : 2;
    }

    /** What stands by the road in a cell: 0 nothing (most cells), 1 a picket post, 2 a signpost. */
    public static int roadside(long seed, long cell) {
        double u = unit(seed, 29, cell);
        return u < 0.6 ? 0 : u < 0.9 ? 1 : 2;
    }

    /** The post's place within its 26 px cell, 0 to 12 px. */
    public static float roadsideOffset(long seed, long cell) {
        return (float) (unit(seed, 31, cell) * 12.0);
    }
}
