package dev.renrorio.api;

/**
 * A registered entity-class emitter. {@code match} decides whether the
 * definition applies to a given entity.
 */
public record EntityLightDefinition(
        String id,
        EntityPredicate match,
        LuminanceProvider luminance
) {}
