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
 * Client-only smoke puff. A fast-rising puff may start as a hot core that cools to its own grey
 * smokeShade. After that every puff lightens and fades out.
 */
@OnlyIn(Dist.CLIENT)
public class BlackSmokeParticle extends TextureSheetParticle {

    private final float baseSize;
    private final float spin;
    private final boolean fiery;   // starts as a glowing core before turning to smoke
    private final int fireTicks;
    private final float smokeShade;

    protected BlackSmokeParticle(ClientLevel level, double x, double y, double z,
                                 double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_107225_ = 160 + this.f_107223_.m_188503_(160);
        this.f_107219_ = true;

        baseSize = 1.0f + f_107223_.m_188501_() * 2.0f;
        this.f_107663_ = baseSize * 0.5f; // grows in tick()

        // smokeShade is the grey the particle settles toward
        smokeShade = 0.18f + f_107223_.m_188501_() * 0.22f;

        // fast-rising puffs are usually fiery, slower ones only rarely
        boolean fastCluster = vy > 0.15;
        // The 0.15 threshold on the incoming vy splits the odds: 80% fiery above it, 6% at or
        // below it.
        fiery = fastCluster ? f_107223_.m_188501_() < 0.80f
                            : f_107223_.m_188501_() < 0.06f;
        if (fiery) {
            fireTicks = 40 + this.f_107223_.m_188503_(50);
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.35f + f_107223_.m_188501_() * 0.30f;
            this.f_107229_ = 0.08f;
        } else {
            fireTicks = 0;
            this.f_107227_ = smokeShade;
            this.f_107228_ = smokeShade;
            this.f_107229_ = smokeShade * 1.05f; // barely cool grey
        }
        this.f_107230_ = 0.95f;

        spin = (f_107223_.m_188501_() - 0.5f) * 0.08f;
        this.f_107231_ = f_107223_.m_188501_() * 6.2831855f;
        this.f_107204_ = this.f_107231_;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Post-increment means the test sees the old count. The body runs with counts 1 through
        // f_107225_, and removal comes on the tick after.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // The old angle is copied before spin is added, so the pair always differs by exactly one
        // step.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += spin;

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        // heavy drag and a slight lift, so smoke spreads more than it climbs
        this.f_107215_ *= 0.92;
        this.f_107217_ *= 0.92;
        // With 0.92 drag and +0.0025 each tick, this settles near 0.0025 / 0.08 = 0.03125. The
        // horizontal terms shrink to about 8% within 30 ticks.
        this.f_107216_ = this.f_107216_ * 0.92 + 0.0025;

        float lifeRatio = (float) this.f_107224_ / this.f_107225_;

        // grows over the first 50 ticks, then holds its size
        this.f_107663_ = baseSize * (0.5f + 2.0f * Math.min(this.f_107224_ / 50.0f, 1.0f));

        // The fade branch runs only until red reaches smokeShade. Green and blue may still be
        // short of it then, and the lightening branch takes over all three.
        if (fiery && this.f_107224_ <= fireTicks) {
            // burning core slowly cools from orange toward red
            this.f_107228_ = Math.max(0.15f, this.f_107228_ - 0.004f);
        } else if (fiery && this.f_107227_ > smokeShade) {
            // fire fades down to the smoke grey
            this.f_107227_ = Math.max(smokeShade, this.f_107227_ - 0.012f);
            this.f_107228_ = Math.max(smokeShade, this.f_107228_ - 0.008f);
            this.f_107229_ = Math.min(smokeShade * 1.05f, this.f_107229_ + 0.008f);
        } else {
            // ...then the dark smoke slowly lightens toward a pale grey
            this.f_107227_ = Math.min(0.5f, this.f_107227_ + 0.0015f);
            this.f_107228_ = Math.min(0.5f, this.f_107228_ + 0.0015f);
            this.f_107229_ = Math.min(0.52f, this.f_107229_ + 0.0015f);
        }

        // Fades linearly over the last 30% of life: 0.475 at ratio 0.85, 0 at ratio 1.
        if (lifeRatio > 0.70f) {
            this.f_107230_ = 0.95f * (1.0f - (lifeRatio - 0.70f) / 0.30f);
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // a burning core renders at full brightness while it is still mostly lit
        if (fiery && f_107227_ > 0.5f) {
            return 15728880;
        }
        return super.m_6355_(partialTick);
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
            return new BlackSmokeParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
