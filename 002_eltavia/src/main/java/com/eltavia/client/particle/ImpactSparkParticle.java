/*
 * A spark particle whose Provider, holding the sprite set, builds one ImpactSparkParticle per
 * spawn request from the given position and velocity. The fixed arguments are a base lifetime of 6
 * ticks, gravity 0.5, size 0.12, colour 1, 0.75, 0.3 and friction 0.9. As a result sparks fall and
 * slow down quickly.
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
 * Spark at the point of a projectile impact; falls and fades.
 */
@OnlyIn(Dist.CLIENT)
public class ImpactSparkParticle extends FadingParticle {

    protected ImpactSparkParticle(ClientLevel level, double x, double y, double z,
                           double vx, double vy, double vz, SpriteSet sprites) {
        // With friction 0.9, speed after 6 ticks is about 0.53 of the start value, before gravity
        // is counted.
        super(level, x, y, z, vx, vy, vz, sprites, 6, 0.5f, 0.12f, 1.0f, 0.75f, 0.3f, 0.9);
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
            return new ImpactSparkParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
