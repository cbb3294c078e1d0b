// Stand-in for Minecraft's Mth: the game's math helpers, computed with java.lang.Math.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** sin(float) */
    public static float m_14031_(float value) {
        // Exact Math.sin, whereas Minecraft's Mth.sin reads a 65536-entry lookup table, so values
        // can differ slightly from the game's.
        return (float) Math.sin(value);
    }

    /** cos(float) */
    public static float m_14089_(float value) {
        return (float) Math.cos(value);
    }

    /** sqrt(float) */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** floor(double) */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** clamp(int, int, int) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float, float, float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double, double, double) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** wrapDegrees(float) */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** wrapDegrees(double) */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** degreesDifference(float, float) */
    public static float m_14118_(float from, float to) {
        return m_14177_(to - from);
    }

    /** rotLerp(float, float, float) */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** positiveModulo(float, float) */
    public static float m_14091_(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /** atan2(double, double) */
    public static double m_14136_(double y, double x) {
        // Plain Math.atan2 here, while Minecraft's Mth.atan2 computes its own table-based
        // approximation, so results can differ slightly.
        return Math.atan2(y, x);
    }

    /** ceillog2(int) */
    public static int m_14163_(int value) {
        int pow = value <= 1 ? 1 : Integer.highestOneBit(value - 1) << 1;
        return Integer.numberOfTrailingZeros(pow);
    }

    /** lerp(float, float, float) */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(double, double, double) */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
