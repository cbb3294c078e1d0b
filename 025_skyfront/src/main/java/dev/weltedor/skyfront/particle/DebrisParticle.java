/*
 * A client particle for blast debris. Provider builds one from the spawn velocity and its sprite
 * set. Each tick it moves under gravity with drag, spins until it lands, and fades out near the
 * end of its life.
 */
package dev.weltedor.skyfront.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only dark fragment thrown by a blast: it keeps the velocity it was given, falls under
 * full gravity, tumbles and fades over the last quarter of its life.
 */
@OnlyIn(Dist.CLIENT)
public class DebrisParticle extends TextureSheetParticle {

    /**
     * Angle added per tick while airborne, fixed when the particle is made.
     */
    private final float rotationSpeed;

    protected DebrisParticle(ClientLevel level, double x, double y, double z,
                             double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        // Lifetime in ticks: 40 plus a random extra drawn from m_188503_(40).
        this.f_107225_ = 40 + this.f_107223_.m_188503_(40);
        this.f_107219_ = true;
        this.f_107226_ = 1.0f;

        // A random base size on top of 0.1.
        this.f_107663_ = 0.1f + f_107223_.m_188501_() * 0.15f;

        // A random draw is shifted by 0.5 before scaling, so the spin's sign varies from one
        // fragment to the next.
        rotationSpeed = (f_107223_.m_188501_() - 0.5f) * 0.4f;
        // Starts at a random angle within a full turn (2π, 6.2831855). The companion field gets
        // the same value so the first frame does not jump.
        this.f_107231_ = f_107223_.m_188501_() * 6.2831855f;
        this.f_107204_ = this.f_107231_;

        // One random shade feeds three fields at 100%, 90% and 80% of it.
        float shade = 0.15f + f_107223_.m_188501_() * 0.2f;
        this.f_107227_ = shade;
        this.f_107228_ = shade * 0.9f;
        this.f_107229_ = shade * 0.8f;
        this.f_107230_ = 1.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        // The three fields are copied before this tick's move, so they keep the values the tick
        // started with.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The age check uses the value before the increment. The particle is removed once that
        // value reaches its lifetime.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // The angle before this tick's spin is kept in the companion field, as with the position
        // copies above.
        this.f_107204_ = this.f_107231_;
        // Once on the ground the fragment stops spinning.
        if (!this.f_107218_) this.f_107231_ += rotationSpeed;

        // Gravity takes 0.04 per tick, scaled by the factor set to 1.0 in the constructor.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // Drag of 2% per tick on every axis.
        this.f_107215_ *= 0.98;
        this.f_107216_ *= 0.98;
        this.f_107217_ *= 0.98;
        if (this.f_107218_) {
            // On the ground, horizontal speed is cut further, to 0.98 * 0.7 = 0.686 of its value
            // each tick.
            this.f_107215_ *= 0.7;
            this.f_107217_ *= 0.7;
        }

        float lifeRatio = (float) this.f_107224_ / this.f_107225_;
        // Over the last quarter the value falls linearly from 1 to 0. At 87.5% of life it is 1 -
        // 0.125 * 4 = 0.5.
        if (lifeRatio > 0.75f) {
            this.f_107230_ = Math.max(0.0f, 1.0f - (lifeRatio - 0.75f) * 4.0f);
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        /**
         * Uses the velocity the spawner passed in as the fragment's starting velocity.
         */
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            return new DebrisParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
