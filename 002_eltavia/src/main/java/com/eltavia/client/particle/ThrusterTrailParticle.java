/*
 * An exhaust particle whose Provider, holding the sprite set, builds one ThrusterTrailParticle per
 * spawn request from the given position and velocity. The fixed arguments are a base lifetime of
 * 10, so 10 to 19 ticks, no gravity, size 0.2, colour 0.9, 0.9, 0.95 and friction 0.92.
 */
package com.eltavia.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Exhaust puff left behind a missile; drifts and fades.
 */
@OnlyIn(Dist.CLIENT)
public class ThrusterTrailParticle extends FadingParticle {

    protected ThrusterTrailParticle(ClientLevel level, double x, double y, double z,
                           double vx, double vy, double vz, SpriteSet sprites) {
        // Friction 0.92 per tick leaves about 0.43 of the start speed after 10 ticks, so the puff
        // drifts slowly before it fades.
        super(level, x, y, z, vx, vy, vz, sprites, 10, 0.0f, 0.2f, 0.9f, 0.9f, 0.95f, 0.92);
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new ThrusterTrailParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
