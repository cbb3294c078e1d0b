/*
 * Each kernel maps a squared distance and a luminance to a brightness that is zero at or beyond
 * the max radius; callers pass maxRadiusSq and invMaxRadius precomputed. cutoffRadius gives the
 * distance past which a kernel yields nothing, defaulting to maxRadius for positive luminance.
 */
package dev.renrorio.api;

/**
 * Distance-falloff kernels. Each kernel takes the squared distance to the
 * light source.
 */
public enum Falloff {

    LINEAR {
        @Override
        public double evaluateSq(double distSq, double luminance, double maxRadiusSq, double invMaxRadius) {
            if (distSq >= maxRadiusSq) return 0.0;
            double dist = Math.sqrt(distSq);
            // Loses 15 units per full radius: luminance 15, radius 10, distance 5 gives 15 -
            // 5*0.1*15 = 7.5.
            return Math.max(0.0, luminance - dist * invMaxRadius * 15.0);
        }

        @Override
        public double cutoffRadius(double luminance, double maxRadius, double invMaxRadius) {
            if (!(luminance > 0.0)) return 0.0;
            // Analytic zero crossing L*R/15, then nudged up by ulps until the evaluated expression
            // stops being positive, covering rounding; luminance 6, radius 10 gives 4.
            double r = luminance * maxRadius * (1.0 / 15.0);
            // A NaN or a crossing at or beyond maxRadius means the radius itself bounds the light.
            if (!(r >= 0 && r < maxRadius)) return maxRadius;
            for (int step = 0; step < CUTOFF_REFINEMENT_STEPS; step++) {
                if (!(luminance - r * invMaxRadius * 15.0 > 0.0)) return r;
                r = Math.nextUp(r);
                if (!(r < maxRadius)) return maxRadius;
            }
            return maxRadius;
        }
    },

    INVERSE_SQUARE {
        @Override
        public double evaluateSq(double distSq, double luminance, double maxRadiusSq, double invMaxRadius) {
            if (distSq >= maxRadiusSq) return 0.0;
            // Falls off as 1 - (d/R)^2, so at half the radius 75% of the luminance remains.
            return luminance * (1.0 - distSq / maxRadiusSq);
        }
    },

    SMOOTHSTEP {
        @Override
        public double evaluateSq(double distSq, double luminance, double maxRadiusSq, double invMaxRadius) {
            if (distSq >= maxRadiusSq) return 0.0;
            double dist = Math.sqrt(distSq);
            // t runs from 1 at the source to 0 at the radius; t*t*(3-2t) at half the radius gives
            // 0.5 of the luminance.
            double t = 1.0 - dist * invMaxRadius;
            return luminance * (t * t * (3.0 - 2.0 * t));
        }
    };

    /**
     * Maximum number of {@code Math.nextUp} steps used to refine the
     * linear cutoff radius.
     */
    private static final int CUTOFF_REFINEMENT_STEPS = 8;
    private static final double ONE_FIFTEENTH = 1.0 / 15.0;

    public abstract double evaluateSq(
            double distSq, double luminance, double maxRadiusSq, double invMaxRadius);

    public double cutoffRadius(double luminance, double maxRadius, double invMaxRadius) {
        return luminance > 0.0 ? maxRadius : 0.0;
    }
}
