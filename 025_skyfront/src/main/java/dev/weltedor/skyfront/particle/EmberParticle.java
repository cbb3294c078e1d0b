/*
 * Client-side ember particle that starts yellow-white and fully opaque, drops under a per-instance
 * pull subtracted from f_107216_, and over its life cools toward deep red, shrinks to half its
 * starting size and fades out in its last quarter. The nested Provider builds one per spawn
 * request from the caller's position, velocity and the shared sprite set. While f_107218_ is false
 * the ember sometimes spawns a smoke particle at its current position.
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
public class EmberParticle extends TextureSheetParticle {

    /**
     * Size picked at construction; tick scales it down linearly from this value to half of it at
     * the end of life.
     */
    private final float baseSize;

    protected EmberParticle(ClientLevel level, double x, double y, double z,
                            double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);

        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        // The limit is 45 plus m_188503_(45), but the counter checked against it can take two
        // extra steps per tick, so the real life can be shorter.
        this.f_107225_ = 45 + this.f_107223_.m_188503_(45);
        this.f_107219_ = true;
        // Scales the amount subtracted from f_107216_ each tick, so a larger value makes the ember
        // drop faster.
        this.f_107226_ = 0.55f + f_107223_.m_188501_() * 0.35f;

        baseSize = 0.14f + f_107223_.m_188501_() * 0.18f;
        this.f_107663_ = baseSize;

        this.f_107227_ = 1.0f;
        this.f_107228_ = 0.92f;
        this.f_107229_ = 0.6f;
        this.f_107230_ = 1.0f;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // The post-increment compares the old count, and removal returns before any movement or
        // colour change.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // The pull is applied before m_6257_, so the very first tick already includes it.
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

        this.f_107215_ *= 0.96;
        this.f_107216_ *= 0.98;
        this.f_107217_ *= 0.96;

        // While f_107218_ is true, horizontal velocity is halved and the counter advances by 3 per
        // tick, so the ember burns out about three times as fast and spawns no smoke.
        if (this.f_107218_) {
            this.f_107215_ *= 0.5;
            this.f_107217_ *= 0.5;
            this.f_107224_ += 2;
        } else if (this.f_107223_.m_188503_(4) == 0) {
            // occasional smoke trail while airborne
            this.f_107208_.m_7106_(ParticleTypes.f_123762_,
                    this.f_107212_, this.f_107213_, this.f_107214_, 0.0, 0.01, 0.0);
        }

        // Worked example: at lifeRatio 0.5, f_107228_ is 0.92 - 0.72 * 0.25 = 0.74 and f_107229_
        // is 0.6 - 0.4 = 0.2. f_107229_ reaches its 0.02 floor at lifeRatio 0.725.
        float lifeRatio = (float) this.f_107224_ / this.f_107225_;

        // cools from yellow toward deep red
        this.f_107228_ = Math.max(0.15f, 0.92f - 0.72f * lifeRatio * lifeRatio);
        this.f_107229_ = Math.max(0.02f, 0.6f - 0.80f * lifeRatio);

        // At lifeRatio 0.5 the size is 0.75 times baseSize.
        this.f_107663_ = baseSize * (1.0f - 0.5f * lifeRatio);

        if (lifeRatio > 0.75f) {
            // Linear fade from 1 at lifeRatio 0.75 to 0 at 1.0, for example 0.5 at 0.875. Math.max
            // keeps it non-negative if the extra counter steps push lifeRatio past 1.
            this.f_107230_ = Math.max(0.0f, 1.0f - (lifeRatio - 0.75f) * 4.0f);
        }
    }

    @Override
    public int m_6355_(float partialTick) {
        // Returns the same constant on every call, whatever colour the ember has reached.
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
            // The type argument is ignored, and every ember shares this provider's sprites.
            return new EmberParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
