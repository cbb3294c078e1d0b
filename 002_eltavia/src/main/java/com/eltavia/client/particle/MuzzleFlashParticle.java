/*
 * A muzzle flash particle whose Provider, holding the sprite set, builds one MuzzleFlashParticle
 * per spawn request from the given position and velocity. The fixed arguments are a base lifetime
 * of 2, so 2 to 3 ticks, no gravity, size 0.3, colour 1, 0.9, 0.6 and friction 0.6.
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
 * Short bright flash at a turret's muzzle.
 */
@OnlyIn(Dist.CLIENT)
public class MuzzleFlashParticle extends FadingParticle {

    protected MuzzleFlashParticle(ClientLevel level, double x, double y, double z,
                           double vx, double vy, double vz, SpriteSet sprites) {
        // Friction 0.6 cuts speed to 0.36 of the start after two ticks, so the flash stays close
        // to where it spawned.
        super(level, x, y, z, vx, vy, vz, sprites, 2, 0.0f, 0.3f, 1.0f, 0.9f, 0.6f, 0.6);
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
            return new MuzzleFlashParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
