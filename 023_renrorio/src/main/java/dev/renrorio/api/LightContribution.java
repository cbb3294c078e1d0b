package dev.renrorio.api;

/**
 * Result of a luminance query: a scalar {@code luminance} plus an RGB triple.
 */
public record LightContribution(double luminance, float red, float green, float blue) {

    /**
     * Shared instance; white and colored return it for any non-positive luminance.
     */
    public static final LightContribution ZERO = new LightContribution(0.0, 1f, 1f, 1f);
    public static final LightContribution WHITE_15 = new LightContribution(15.0, 1f, 1f, 1f);

    public static LightContribution white(double luminance) {
        return luminance <= 0.0 ? ZERO : new LightContribution(luminance, 1f, 1f, 1f);
    }

    public static LightContribution colored(double luminance, float r, float g, float b) {
        return luminance <= 0.0 ? ZERO : new LightContribution(luminance, r, g, b);
    }

    /** Returns {@code other} iff it is brighter than {@code this}, else {@code this}. */
    public LightContribution combine(LightContribution other) {
        // Ties keep this, so the first of equally bright contributions wins; colours are never
        // blended.
        return other.luminance <= luminance ? this : other;
    }
}
