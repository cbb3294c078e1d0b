package de.calvalor.absoluteafkcinema.client;

import net.minecraft.world.phys.Vec3;

/**
 * Interpolation, easing and direction helpers for the camera moves.
 *
 * <p>Horizontal angles in radians are measured with atan2(z, x): +X is 0 and +Z is pi/2.
 * Yaw and pitch in degrees follow Minecraft: yaw 0 looks toward +Z, yaw 90 toward -X, and a
 * positive pitch looks down.
 */
public final class CamMath {

    private CamMath() {}

    public static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    public static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return new Vec3(lerp(a.f_82479_, b.f_82479_, t), lerp(a.f_82480_, b.f_82480_, t),
                lerp(a.f_82481_, b.f_82481_, t));
    }

    /** Smoothstep on t clamped to 0..1: 3t^2 - 2t^3. */
    public static double smooth(double t) {
        t = clamp01(t);
        return t * t * (3.0 - 2.0 * t);
    }

    /** Smootherstep on t clamped to 0..1: 6t^5 - 15t^4 + 10t^3, flat at both ends. */
    public static double smoother(double t) {
        t = clamp01(t);
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    /** Quadratic ease-in on t clamped to 0..1: slow start, fast end. */
    public static double easeIn(double t) {
        t = clamp01(t);
        return t * t;
    }

    /** Quadratic ease-out on t clamped to 0..1: fast start, slow end. */
    public static double easeOut(double t) {
        t = clamp01(t);
        return 1.0 - (1.0 - t) * (1.0 - t);
    }

    /** Unit vector at horizontal angle {@code yawRad} and elevation {@code elevRad} above level. */
    public static Vec3 direction(double yawRad, double elevRad) {
        double flat = Math.cos(elevRad);
        return new Vec3(Math.cos(yawRad) * flat, Math.sin(elevRad), Math.sin(yawRad) * flat);
    }

    /** Unit look vector of a Minecraft yaw and pitch in degrees. */
    public static Vec3 fromRotation(float yaw, float pitch) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double flat = Math.cos(pitchRad);
        return new Vec3(-Math.sin(yawRad) * flat, -Math.sin(pitchRad), Math.cos(yawRad) * flat);
    }

    /**
     * Horizontal unit vector to the left of {@code v} as seen looking along it; (1, 0, 0) when
     * {@code v} has no horizontal part.
     */
    public static Vec3 leftOf(Vec3 v) {
        double length = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (length < 1.0e-6) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return new Vec3(v.f_82481_ / length, 0.0, -v.f_82479_ / length);
    }

    /** Horizontal angle of {@code v} in radians, -pi..pi. */
    public static double angleOf(Vec3 v) {
        return Math.atan2(v.f_82481_, v.f_82479_);
    }

    /** The same angle in -pi..pi. */
    public static double wrapRadians(double angle) {
        double a = angle % (Math.PI * 2.0);
        if (a >= Math.PI) a -= Math.PI * 2.0;
        if (a < -Math.PI) a += Math.PI * 2.0;
        return a;
    }

    /** {yaw, pitch} in degrees for a camera at {@code from} looking at {@code to}. */
    public static float[] lookAt(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double flat = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, flat));
        return new float[]{yaw, pitch};
    }

    private static double clamp01(double t) {
        return t < 0.0 ? 0.0 : Math.min(1.0, t);
    }
}
