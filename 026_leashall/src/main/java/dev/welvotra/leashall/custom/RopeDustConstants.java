/*
 * Holds one shared DustParticleOptions constant, built once from a colour vector and a scale of
 * 0.7, so every reader gets the same instance.
 */
package dev.welvotra.leashall.custom;

import net.minecraft.core.particles.DustParticleOptions;

import org.joml.Vector3f;

/**
 * Server-side rope trace particle (brown dust).
 */
public final class RopeDustConstants {

    public static final DustParticleOptions ROPE_DUST = new DustParticleOptions(
            new Vector3f(0.3764706f, 0.28235295f, 0.1254902f),
            0.7f);

    private RopeDustConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
