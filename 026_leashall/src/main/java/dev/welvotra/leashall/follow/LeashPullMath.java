package dev.welvotra.leashall.follow;

import lombok.experimental.UtilityClass;

/**
 * Motion updates for a leashed entity past its slack. Inputs are the current motion (m*), the unit
 * direction toward the holder (d*) and the distance; each method returns the new x, y and z motion.
 */
@UtilityClass
public class LeashPullMath {
    public static double[] computeFlyingPull(double mx, double my, double mz, double dx, double dy, double dz,
                                             double distance, LeashFollowTuning tuning) {
        double pull = getPull(distance, tuning);
        return clampLength(
                mx * tuning.damping() + dx * pull,
                my * tuning.damping() + dy * pull * tuning.verticalFactor(),
                mz * tuning.damping() + dz * pull,
                tuning.maxSpeed());
    }

    /**
     * Horizontal pull only; on the ground the mob hops at least verticalFactor high, in the air its
     * vertical motion is left alone.
     */
    public static double[] computeJumpingPull(double mx, double my, double mz, double dx, double dz,
                                              double distance, LeashFollowTuning tuning, boolean onGround) {
        double pull = getPull(distance, tuning);
        double[] horizontal = clampLength(mx * tuning.damping() + dx * pull, 0.0D, mz * tuning.damping() + dz * pull,
                tuning.maxSpeed());
        double y = onGround ? Math.max(my, tuning.verticalFactor()) : my;
        return new double[] {horizontal[0], y, horizontal[2]};
    }

    /**
     * Horizontal pull as for jumping mobs, plus a scaled vertical pull that never pushes an entity on
     * the ground down into it. Gravity keeps its own vertical motion.
     */
    public static double[] computeCustomLeashPull(double mx, double my, double mz, double dx, double dy, double dz,
                                                  double distance, LeashFollowTuning tuning, boolean onGround) {
        double pull = getPull(distance, tuning);
        double[] horizontal = clampLength(mx * tuning.damping() + dx * pull, 0.0D, mz * tuning.damping() + dz * pull,
                tuning.maxSpeed());
        double y = my + dy * pull * tuning.verticalFactor();
        if (onGround && y < my) {
            y = my;
        }
        return new double[] {horizontal[0], y, horizontal[2]};
    }

    private static double getPull(double distance, LeashFollowTuning tuning) {
        double span = tuning.fullPullDistance() - tuning.slackDistance();
        double progress = span <= 0.0D ? 1.0D : (distance - tuning.slackDistance()) / span;
        progress = Math.max(0.0D, Math.min(1.0D, progress));
        return tuning.minPull() + (tuning.maxPull() - tuning.minPull()) * progress;
    }

    private static double[] clampLength(double x, double y, double z, double maxLength) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length <= maxLength || length <= 0.0D) {
            return new double[] {x, y, z};
        }
        double scale = maxLength / length;
        return new double[] {x * scale, y * scale, z * scale};
    }
}
