package com.eltavia.gravity;

import com.eltavia.EltaViaMod;
import com.eltavia.field.FieldProvider;
import com.eltavia.field.FieldProviderRegistry;

import earth.terrarium.adastra.api.systems.GravityApi;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GravityEngine {

    /** Earth-normalised Ad Astra gravity value. */
    public static final float DEFAULT_GRAVITY = 1.0f;

    /**
     * Static-only holder; not instantiable.
     */
    private GravityEngine() {}

    /**
     * Resolves final gravity for a dimension-explicit position.
     *
     * Priority order:
     *   1. Nearest active gravity provider in the same dimension whose range
     *      covers this position — use its target.
     *   2. vanillaGravity passed in by the caller.
     *
     * The result is clamped to [0..2].
     */
    public static float resolve(ResourceKey<Level> dimKey, BlockPos pos, float vanillaGravity) {
        float base = vanillaGravity;

        FieldProvider nearest = FieldProviderRegistry.get()
                .nearestGravityProvider(dimKey, pos);
        if (nearest != null) {
            // Normalise to Ad Astra's expected scale: Earth = 1.0, range [0..2].
            float targetNormalised = nearest.gravityTarget / 10f;
            // A covering provider replaces the caller's gravity outright rather than scaling it. A
            // target of 25 gives 2.5, which the clamp cuts to 2.0.
            base = targetNormalised;
        }

        // The clamp also applies to vanillaGravity: a caller value of 3.0 returns 2.0, and
        // negatives return 0.
        return Math.max(0f, Math.min(2f, base));
    }

    /**
     * Dimension-resolving overload for caller convenience.
     */
    public static float resolve(Level level, BlockPos pos, float vanillaGravity) {
        return resolve(level != null ? level.m_46472_() : null, pos, vanillaGravity);
    }

    /**
     * Variant taking only (pos, vanillaGravity); uses the dimension-agnostic
     * FieldProviderRegistry lookup.
     */
    public static float resolve(BlockPos pos, float vanillaGravity) {
        return resolve((ResourceKey<Level>) null, pos, vanillaGravity);
    }

    /**
     * Convenience overload that pulls vanilla gravity from Ad Astra automatically
     * (falls back to the default when Ad Astra is absent or fails).
     */
    public static float resolve(Level level, BlockPos pos) {
        float vanilla = queryVanilla(level, pos);
        return resolve(level, pos, vanilla);
    }

    private static float queryVanilla(Level level, BlockPos pos) {
        // When the flag is false, GravityApi is never reached and 1.0 is returned.
        if (!EltaViaMod.AD_ASTRA_LOADED) return DEFAULT_GRAVITY;
        try {
            return GravityApi.API.getGravity(level, pos);
        } catch (Throwable t) {
            return DEFAULT_GRAVITY;
        }
    }
}
