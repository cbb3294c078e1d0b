package com.eltavia.client.particle;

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
 * Short bright flash at a turret's muzzle.
 */
@OnlyIn(Dist.CLIENT)
public class MuzzleFlashParticle extends TextureSheetParticle {

    private final float baseSize;

    protected MuzzleFlashParticle(ClientLevel level, double x, double y, double z,
                           double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;
        this.f_107225_ = 2 + this.f_107223_.m_188503_(2);
        this.f_107219_ = false;
        this.f_107226_ = 0.0f;
        this.baseSize = 0.3f * (0.8f + f_107223_.m_188501_() * 0.4f);
        this.f_107663_ = baseSize;
        this.f_107227_ = 1.0f;
        this.f_107228_ = 0.9f;
        this.f_107229_ = 0.6f;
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
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= 0.6;
        this.f_107216_ *= 0.6;
        this.f_107217_ *= 0.6;
        // Shrinks and fades out over its life.
        float lifeRatio = (float) this.f_107224_ / this.f_107225_;
        this.f_107663_ = baseSize * (1.0f - 0.5f * lifeRatio);
        this.f_107230_ = Math.max(0.0f, 1.0f - lifeRatio);
    }

    @Override
    public int m_6355_(float partialTick) {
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
            return new MuzzleFlashParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
