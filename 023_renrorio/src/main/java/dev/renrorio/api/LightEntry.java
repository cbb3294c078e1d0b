package dev.renrorio.api;

/**
 * Source-agnostic light entry: a point light at {@code (x, y, z)} with a
 * luminance, radius, falloff kernel and RGB colour.
 */
public record LightEntry(
        String sourceId,
        double x, double y, double z,
        double luminance,
        double radius,
        Falloff falloff,
        float r, float g, float b) {

    /**
     * Untinted convenience form with all three colour channels set to 1.
     */
    public static LightEntry whitePoint(
            String sourceId, double x, double y, double z,
            double luminance, double radius, Falloff falloff) {
        return new LightEntry(sourceId, x, y, z, luminance, radius, falloff, 1f, 1f, 1f);
    }
}
