/*
 * The base for the spark, flash and trail particles. The constructor takes start velocity,
 * lifetime, gravity, size, colour and friction, and adds random spread to both the lifetime and
 * the size. Each tick the particle saves its old position, ages, and is removed once past its
 * lifetime. Otherwise it applies gravity, moves, damps its velocity by the friction factor, then
 * rescales size and alpha from the ratio of age to lifetime.
 */
package com.eltavia.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A full-bright particle that moves with friction and gravity, shrinking and fading out over its life.
 */
@OnlyIn(Dist.CLIENT)
abstract class FadingParticle extends TextureSheetParticle {

    private final float baseSize;
    private final double friction;

    protected FadingParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                             SpriteSet sprites, int lifetime, float gravity, float size, float r, float g, float b,
                             double friction) {
        super(level, x, y, z);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        // The lifetime is the given value plus a random 0 to value minus 1. For the spark's 6 that
        // gives 6 to 11 ticks.
        this.f_107225_ = lifetime + this.f_107223_.m_188503_(lifetime);
        this.f_107219_ = false;
        this.f_107226_ = gravity;
        // The size ranges from 0.8 to just under 1.2 times the given size. For the spark's 0.12
        // that gives 0.096 up to about 0.144.
        this.baseSize = size * (0.8f + f_107223_.m_188501_() * 0.4f);
        this.f_107663_ = baseSize;
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;
        this.f_107230_ = 1.0f;
        this.friction = friction;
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
        // Gravity removes 0.04 times the factor from vertical speed before the move, so a factor
        // of 0 leaves it unchanged.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= friction;
        this.f_107216_ *= friction;
        this.f_107217_ *= friction;
        // Shrinks and fades out over its life.
        float lifeRatio = (float) this.f_107224_ / this.f_107225_;
        // The removal check keeps age at most lifetime, so the ratio stays between 0 and 1. At
        // half life the size is 75 percent of base and alpha is 0.5. At the end the size is half
        // of base and alpha is 0.
        this.f_107663_ = baseSize * (1.0f - 0.5f * lifeRatio);
        this.f_107230_ = Math.max(0.0f, 1.0f - lifeRatio);
    }

    @Override
    public int m_6355_(float partialTick) {
        // 15728880 is the packed value for full block and sky light. The particle therefore
        // ignores surrounding darkness.
        return 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
