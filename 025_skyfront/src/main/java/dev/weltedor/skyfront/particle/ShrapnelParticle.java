/*
 * Client-side shell fragment that spins, falls and slows, and is set at construction to be either
 * burning or cold. A burning fragment starts orange, lowers f_107228_ toward 0.12 each tick,
 * sometimes drops smoke while f_107218_ is false, and returns the constant 15728880 from m_6355_.
 * A cold one keeps a fixed dark grey and uses the inherited m_6355_. While f_107218_ is set, spin
 * and horizontal speed are damped and the life counter runs at double speed. Every fragment fades
 * out over its last fifth.
 */
package dev.weltedor.skyfront.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ShrapnelParticle extends TextureSheetParticle {

    /**
     * Set once in the constructor and read by tick and m_6355_, so a fragment never changes kind.
     */
    private final boolean burning;
    private final float rotationSpeed;

    protected ShrapnelParticle(ClientLevel level, double x, double y, double z,
                               double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        // ~55% of fragments are burning, the rest are cold dark steel
        burning = f_107223_.m_188501_() < 0.55f;

        // The limit is 60 plus m_188503_(60); the extra counter step below can make the fragment
        // reach it early.
        this.f_107225_ = 60 + this.f_107223_.m_188503_(60);
        this.f_107219_ = true;
        this.f_107226_ = 0.6f + f_107223_.m_188501_() * 0.35f;

        this.f_107663_ = 0.133f + f_107223_.m_188501_() * 0.133f;

        // Worked example: a draw of 0.9 gives 0.2 added to f_107231_ per tick, cut to 0.04 while
        // f_107218_ is set.
        rotationSpeed = (f_107223_.m_188501_() - 0.5f) * 0.5f;
        this.f_107231_ = f_107223_.m_188501_() * 6.2831855f;
        this.f_107204_ = this.f_107231_;

        if (burning) {
            // glowing orange fragment
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.55f + f_107223_.m_188501_() * 0.25f;
            this.f_107229_ = 0.12f;
        } else {
            // dark steel
            float shade = 0.08f + f_107223_.m_188501_() * 0.12f;
            this.f_107227_ = shade;
            this.f_107228_ = shade;
            this.f_107229_ = shade;
        }
        this.f_107230_ = 1.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // f_107204_ keeps the value f_107231_ had before this tick's step, in the same way the
        // first three lines copy the position.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += rotationSpeed * (this.f_107218_ ? 0.2f : 1.0f);

        // Subtracted before m_6257_ and scaled per fragment by f_107226_, so some fragments drop
        // faster than others.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.98;
        this.f_107216_ *= 0.99;
        this.f_107217_ *= 0.98;

        // While f_107218_ is set, horizontal velocity is cut to 0.6 of its value and the counter
        // advances one extra step, so the fade point arrives twice as fast.
        if (this.f_107218_) {
            this.f_107215_ *= 0.6;
            this.f_107217_ *= 0.6;
            this.f_107224_++;
        }

        float lifeRatio = (float) this.f_107224_ / this.f_107225_;

        if (burning) {
            // burning fragments cool toward red
            this.f_107228_ = Math.max(0.12f, this.f_107228_ - 0.008f);
            // Worked example: starting from 0.70, f_107228_ reaches the 0.12 floor after about 73
            // ticks (0.58 / 0.008). Smoke spawns only while f_107218_ is false and m_188503_(6)
            // returns 0.
            if (!this.f_107218_ && this.f_107223_.m_188503_(6) == 0) {
                this.f_107208_.m_7106_(ParticleTypes.f_123762_,
                        this.f_107212_, this.f_107213_, this.f_107214_, 0.0, 0.01, 0.0);
            }
        }

        if (lifeRatio > 0.80f) {
            // Linear fade from 1 at lifeRatio 0.8 to 0 at 1.0, for example 0.5 at 0.9. Math.max
            // keeps it non-negative if the extra counter step pushes lifeRatio past 1.
            this.f_107230_ = Math.max(0.0f, 1.0f - (lifeRatio - 0.80f) * 5.0f);
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // Cold fragments fall back to the inherited value.
        return burning ? 15728880 : super.m_6355_(partialTick);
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

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double vx, double vy, double vz) {
            // The type argument is ignored; burning or cold is decided inside the constructor.
            return new ShrapnelParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
