/*
 * Maps an entity context to a LightContribution; the constant and colored factories build one
 * contribution up front and return it for every entity, so non-positive luminance yields ZERO.
 */
package dev.renrorio.api;

/**
 * Runtime-queried luminance source for an {@link EntityContext}.
 */
@FunctionalInterface
public interface LuminanceProvider {

    LightContribution lightFor(EntityContext ctx);

    static LuminanceProvider constant(double luminance) {
        LightContribution lc = LightContribution.white(luminance);
        return ctx -> lc;
    }

    static LuminanceProvider colored(double luminance, float r, float g, float b) {
        LightContribution lc = LightContribution.colored(luminance, r, g, b);
        return ctx -> lc;
    }
}
