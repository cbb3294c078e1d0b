/*
 * Fluent builder for one entity type id that collects a match predicate and either a fixed
 * luminance with tint or a custom provider, then packs them into an EntityLightDefinition. build
 * resolves the provider when called: a custom provider wins, otherwise a colored constant provider
 * is made from the current luminance and tint.
 */
package dev.renrorio.api.builders;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.EntityPredicate;
import dev.renrorio.api.LuminanceProvider;
import dev.renrorio.api.RenroRioAPI;

import org.jetbrains.annotations.Nullable;

public final class EntityBuilder {

    private final String entityTypeId;
    private final RenroRioAPI.Backend backend;
    private EntityPredicate match = EntityPredicate.ALWAYS;
    private double luminance = 0.0;
    private float r = 1f;
    private float g = 1f;
    private float b = 1f;
    @Nullable private LuminanceProvider custom = null;

    public EntityBuilder(String entityTypeId, RenroRioAPI.Backend backend) {
        if (entityTypeId == null || entityTypeId.isEmpty()) {
            throw new IllegalArgumentException("entityTypeId must be non-empty");
        }
        this.entityTypeId = entityTypeId;
        this.backend = backend;
    }

    public EntityBuilder luminance(double luminance) {
        // The negated test also rejects NaN, which fails every comparison.
        if (!(luminance >= 0) || luminance > 15) {
            throw new IllegalArgumentException("luminance must be in [0, 15]: " + luminance);
        }
        this.luminance = luminance;
        return this;
    }

    /** Install a dynamic luminance provider. Takes precedence over luminance(). null clears. */
    public EntityBuilder providedLuminance(LuminanceProvider provider) {
        this.custom = provider;
        return this;
    }

    /**
     * Replaces the previous predicate rather than combining; use and/or first to require several
     * conditions.
     */
    public EntityBuilder when(EntityPredicate predicate) {
        this.match = predicate;
        return this;
    }

    /**
     * Colour components are stored without range checks, unlike luminance.
     */
    public EntityBuilder color(float r, float g, float b) {
        this.r = r; this.g = g; this.b = b;
        return this;
    }

    /** Builds and returns the definition without registering it. */
    public EntityLightDefinition build() {
        // With no custom provider and luminance left at 0, the resulting provider returns ZERO for
        // every entity.
        LuminanceProvider provider = custom != null
                ? custom
                : LuminanceProvider.colored(luminance, r, g, b);
        return new EntityLightDefinition(entityTypeId, match, provider);
    }

    public void register() {
        backend.registerEntity(build());
    }
}
