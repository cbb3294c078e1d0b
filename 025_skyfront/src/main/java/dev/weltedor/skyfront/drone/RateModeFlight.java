package dev.weltedor.skyfront.drone;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

/**
 * Rate-mode flight math: how fast the body turns from a stick position, how rates settle, the
 * thrust and ground-effect curves, and the camera angles.
 *
 * <p>Every function here is pure — the same numbers in, the same result out.</p>
 */
public final class RateModeFlight {

    /**
     * The actual-rate curve: turn rate for a stick position in [-1, 1], from {@code centre} near
     * the middle of the throw up to {@code max} at full stick, shaped by {@code expo}.
     */
    public static double actualRate(double stick, double centre, double max, double expo) {
        stick = Mth.m_14008_(stick, -1.0, 1.0);
        double s = Math.abs(stick);
        // Centred stick: no rotation.
        if (s <= 0.0) return 0.0;
        centre = Math.max(0.0, centre);
        // max is raised to at least centre, so the rate never falls as the stick moves out.
        max = Math.max(centre, max);
        // Expo is capped at 0.95, so part of the (2 - s) blend always remains.
        expo = Mth.m_14008_(expo, 0.0, 0.95);
        // Both blends reach 1 at s = 1, so a full stick lands on max whatever the expo says.
        double reach = s * s * (2.0 - s) * (1.0 - expo) + s * s * s * expo;
        // Example: with s = 0.5, expo = 0, centre = 200 and max = 670, reach = 0.375 and the rate
        // is 100 + 470 × 0.375 = 276.25.
        double rate = centre * s + (max - centre) * reach;
        return stick < 0.0 ? -rate : rate;
    }

    /**
     * Let a value chase its target without overshooting, framerate-agnostically: an exponential
     * approach with the given rate constant (per second).
     *
     * @param rate the response speed; {@code <= 0} means instantaneous
     */
    public static double approach(double current, double target, double rate, double dt) {
        if (rate <= 0.0) return target;
        // A negative dt counts as zero. Example: with rate 10 and dt 0.05, k ≈ 0.393, so 39% of
        // the gap closes this step.
        double k = 1.0 - Math.exp(-rate * Math.max(0.0, dt));
        double next = current + (target - current) * Mth.m_14008_(k, 0.0, 1.0);
        // Snap the last crumb of a decay to rest so it ends.
        return Math.abs(next) < 5.0e-4 && Math.abs(target) < 5.0e-4 ? 0.0 : next;
    }

    // ─── Thrust vs airspeed ───────────────────────────────────────────────────
    /**
     * Thrust multiplier against airspeed on the curve's own scale: a rise to full thrust, then a
     * decline to zero at {@link #CURVE_ZERO_KMH}.
     *
     * <p>Each anchor carries its incoming and outgoing slope so the segments join smoothly.</p>
     */
    private static final double[][] THRUST_CURVE = {
            // x_kmh, multiplier, slope_in, slope_out
            {-0.1, 0.8, 0.0, 0.0},
            {30.2, 1.0, -0.00083333254, -0.00083333254},
            {59.9, 0.75, -0.01390821, -0.01390821},
            {102.1, 0.0, 0.0, 0.0},
    };

    /** Airspeed on the thrust curve's scale where thrust reaches zero. */
    private static final double CURVE_ZERO_KMH = 102.1;

    /** Thrust reaches zero at this multiple of the top speed. */
    private static final double AIRSPEED_STRETCH = 1.25;

    /**
     * Ground-effect multiplier against height above ground in hundredths of a block, with the same
     * anchor layout as {@link #THRUST_CURVE}.
     */
    private static final double[][] GROUND_CURVE = {
            // height, multiplier, slope_in, slope_out
            {0.1, 1.0, 0.051369887, 0.0},
            {10.1, 2.0, 0.00028834687, 0.00028834687},
            {59.9, 1.25, -0.009389674, -0.009389674},
            {116.6, 1.0, 0.0, 0.0},
    };

    /** Airspeed (km/h) -> thrust multiplier, interpolating {@link #THRUST_CURVE}. */
    public static double thrustAtAirspeed(double axisKmh, double topSpeedKmh) {
        // Top speed is floored at 1 km/h. Example: with a top speed of 100, thrust hits zero at
        // 125 km/h, since sampleAt = axis × 102.1 / 125.
        double sampleAt = axisKmh * (CURVE_ZERO_KMH / (Math.max(topSpeedKmh, 1.0) * AIRSPEED_STRETCH));
        // Hermite segments can overshoot below zero, so the result is clamped.
        return Math.max(0.0, sampleCurve(THRUST_CURVE, sampleAt));
    }

    /** Thrust multiplier at standstill. */
    public static double thrustAtRest() {
        // Airspeed 0 sits just past the first anchor at -0.1, so this is about 0.8.
        return thrustAtAirspeed(0.0, 1.0);
    }

    /** The height (blocks) past which the ground effect is gone and the multiplier is {@code 1}. */
    public static final double GROUND_EFFECT_REACH = 1.2;

    /** Height above ground (blocks) -> thrust multiplier, interpolating {@link #GROUND_CURVE}. */
    public static double groundEffect(double blocksAboveGround) {
        // Example: 0.05 blocks samples the curve at 5. At or below 0.001 blocks the multiplier is
        // 1, and past 1.166 blocks it is back to 1.
        return sampleCurve(GROUND_CURVE, blocksAboveGround * 100.0);
    }

    /** The camera roll for a given body roll: the body roll negated. */
    public static float cameraRoll(float bodyRollDeg) {
        return -bodyRollDeg;
    }

    /**
     * The camera's Euler angles for the body attitude with the camera tilted by
     * {@code mountTilt} degrees about its pitch axis.
     *
     * @return {@code [yaw, pitch, roll]} in degrees
     */
    public static float[] cameraAnglesOf(Quaternionfc attitude, float mountTilt) {
        // Degrees are converted to radians. The tilt is applied about the body's own x axis.
        Quaternionf camera = new Quaternionf(attitude).rotateX(mountTilt * ((float) Math.PI / 180.0F));
        Vector3f ypr = camera.normalize().getEulerAnglesYXZ(new Vector3f());
        // Yaw is flipped by 180° and wrapped, and pitch is negated.
        return new float[]{
                Mth.m_14177_(180.0F - ypr.y() * 57.295776F),
                -ypr.x() * 57.295776F,
                cameraRoll(ypr.z() * 57.295776F),
        };
    }

    private RateModeFlight() {}

    /**
     * Hermite sample of a curve at {@code x}; rows are {@code x, y, slope_in, slope_out}. Outside
     * the curve's range the end values are returned.
     */
    private static double sampleCurve(double[][] curve, double x) {
        // Before the first anchor and past the last, the end multipliers hold flat.
        if (x <= curve[0][0]) return curve[0][1];
        for (int i = 0; i < curve.length - 1; i++) {
            double[] a = curve[i];
            double[] b = curve[i + 1];
            if (x <= b[0]) {
                double h = b[0] - a[0];
                double t = h > 0.0 ? (x - a[0]) / h : 0.0;
                double t2 = t * t;
                double t3 = t2 * t;
                double h00 = 2.0 * t3 - 3.0 * t2 + 1.0;
                double h10 = t3 - 2.0 * t2 + t;
                double h01 = -2.0 * t3 + 3.0 * t2;
                double h11 = t3 - t2;
                // Slopes are per unit x, so they are scaled by the segment width h. The start uses
                // a's outgoing slope and the end uses b's incoming one.
                return h00 * a[1] + h10 * h * a[3] + h01 * b[1] + h11 * h * b[2];
            }
        }
        return curve[curve.length - 1][1];
    }
}
