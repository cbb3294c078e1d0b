/*
 * Client-side explosion flash with a fixed 11-tick life that drops any velocity given to its
 * Provider, and whose tick never calls m_6257_. Each tick fades f_107230_ quadratically and lowers
 * f_107228_ and f_107229_. m_5902_ derives the size each frame from the tick counter plus
 * partialTicks, so growth is smoothed between ticks.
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

@OnlyIn(Dist.CLIENT)
public class FlashParticle extends TextureSheetParticle {

    private final float baseSize;

    protected FlashParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);

        // Fixed limit of 11; tick removes the particle once the counter reaches it.
        this.f_107225_ = 11;
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;

        baseSize = 9.0f + f_107223_.m_188501_() * 3.0f;
        this.f_107663_ = baseSize;

        this.f_107227_ = 1.0f;
        this.f_107228_ = 0.88f;
        this.f_107229_ = 0.5f;
        this.f_107230_ = 0.9f;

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

        // Worked example: at t = 0.5, f_107230_ is 0.9 * 0.25 = 0.225, f_107228_ is 0.79 and
        // f_107229_ is 0.375.
        float t = (float) this.f_107224_ / this.f_107225_;

        // quick quadratic fade over its short life
        this.f_107230_ = 0.9f * ((1.0f - t) * (1.0f - t));
        // drift slightly redder as it cools
        this.f_107228_ = 0.88f - 0.18f * t;
        this.f_107229_ = 0.5f - 0.25f * t;
    }

    @Override
    public float m_5902_(float partialTicks) {
        // expands over the first half of its life, then holds that size
        float t = (this.f_107224_ + partialTicks) / this.f_107225_;
        // At t = 0.25 the size is 1.25 times baseSize; from t = 0.5 onward it stays at 1.5 times
        // baseSize.
        return baseSize * (1.0f + 0.5f * Math.min(t * 2.0f, 1.0f));
    }

    @Override
    public int m_6355_(float partialTick) {
        // always rendered at full brightness
        return 15728880;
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
            // vx, vy and vz are not passed on.
            return new FlashParticle(level, x, y, z, sprites);
        }
    }
}
