package dev.renrorio.core.flywheel;

import java.util.Objects;

/**
 * An affine transform stripped to what light emission needs:
 * rotation about the Y axis plus a translation. No scale, no shear.
 * Convention: rotate first (around the carrier origin), then translate to
 * world coordinates.
 */
public final class WorldTransform {

    public static final WorldTransform IDENTITY = new WorldTransform(0, 0, 0, 0);

    private final double tx, ty, tz;
    /** Yaw in radians, measured around +Y. Positive rotates +X toward -Z. */
    private final double yaw;

    private WorldTransform(double tx, double ty, double tz, double yaw) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        this.yaw = yaw;
    }

    public static WorldTransform translation(double x, double y, double z) {
        return new WorldTransform(x, y, z, 0);
    }

    public static WorldTransform yaw(double radians) {
        return new WorldTransform(0, 0, 0, radians);
    }

    public static WorldTransform of(double tx, double ty, double tz, double yaw) {
        return new WorldTransform(tx, ty, tz, yaw);
    }

    /** Result of projecting a local-space point to world coordinates. */
    public record Vec3(double x, double y, double z) {}

    /** Applies this transform to a local point: rotate around +Y, then
     *  translate. */
    public Vec3 applyForward(double x, double y, double z) {
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // Worked example: yaw = π/2 gives cos 0, sin 1, so local (1, 0, 0) maps to (0, 0, -1),
        // turning +X toward -Z as documented.
        double rx = cos * x + sin * z;
        // Rotation is about Y only, so height passes through unchanged.
        double ry = y;
        double rz = -sin * x + cos * z;
        // Translation is added after rotating, so the offset itself is never rotated.
        return new Vec3(rx + tx, ry + ty, rz + tz);
    }

    public double tx() { return tx; }
    public double ty() { return ty; }
    public double tz() { return tz; }
    public double yaw() { return yaw; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof WorldTransform that) {
            // Double.compare treats NaN as equal to NaN and 0.0 as distinct from -0.0, which keeps
            // equals consistent with hashCode.
            return Double.compare(tx, that.tx) == 0
                && Double.compare(ty, that.ty) == 0
                && Double.compare(tz, that.tz) == 0
                && Double.compare(yaw, that.yaw) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() { return Objects.hash(tx, ty, tz, yaw); }
}
