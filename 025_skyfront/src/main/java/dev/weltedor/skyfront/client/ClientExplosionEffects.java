/*
 * Spawns a client-side explosion burst at one point, with every particle count scaled by mult.
 * spawn bails out for mult of zero or less, a missing level or player, or a far viewpoint, then
 * emits the flash, cloud, ring, ground debris and shrapnel in that order. All particles go through
 * add. findGroundState supplies the block whose texture the dirt burst uses.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.particle.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Клієнтські ефекти вибуху: спалах, хмара диму, кільце диму, уламки ґрунту та шрапнель.
 * Події, далі за MAX_RENDER_DISTANCE від точки огляду, відсікаються.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientExplosionEffects {
    private static final double MAX_RENDER_DISTANCE = 256.0;

    private ClientExplosionEffects() {}

    public static void spawn(Vec3 pos, float mult) {
        if (mult <= 0.0F) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return;
        // Squared distances avoid a square root: 256 squared is 65536, so a blast 300 blocks away
        // (90000) is skipped.
        if (ClientViewpoint.position().m_82557_(pos) > MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE) return;

        RandomSource r = level.f_46441_;

        add(level, ModParticles.EXPLOSION_FLASH.get(), pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_, 0, 0, 0);

        // Counts scale linearly and truncate: mult 0.5 gives 200 cloud, 110 ring, 70 dirt and 600
        // shrapnel particles, and any mult below 1/1200 leaves only the flash.
        int smokeCloud = (int)(400 * mult);
        for (int i = 0; i < smokeCloud; i++) {
            double yaw = r.m_188500_() * Math.PI * 2;
            // Pitch spans -90° to +90° so directions cover the whole sphere; dy is squashed by 0.7
            // and lifted by 0.25, ranging -0.45 to 0.95, so the cloud leans upward.
            double pitchAng = (r.m_188500_() - 0.5) * Math.PI;
            double dx = Math.cos(pitchAng) * Math.cos(yaw);
            double dy = Math.sin(pitchAng) * 0.7 + 0.25;
            double dz = Math.cos(pitchAng) * Math.sin(yaw);
            // Squaring the roll biases speed toward the 0.08 floor: a roll of 0.5 gives 0.08 +
            // 0.25 × 0.65 ≈ 0.24, and only rolls near 1 approach 0.73.
            double speed = 0.08 + Math.pow(r.m_188500_(), 2.0) * 0.65;
            double ox = (r.m_188500_() - 0.5) * 4.0;
            double oy = r.m_188500_() * 3.0;
            double oz = (r.m_188500_() - 0.5) * 4.0;
            add(level, ModParticles.BLACK_SMOKE.get(), pos.f_82479_ + ox, pos.f_82480_ + 0.5 + oy, pos.f_82481_ + oz,
                    dx * speed, dy * speed, dz * speed);
        }

        int smokeRing = (int)(220 * mult);
        for (int i = 0; i < smokeRing; i++) {
            double angle = r.m_188500_() * Math.PI * 2;
            // Ring particles start 3 to 9 blocks out and move outward along their own angle, with
            // a small upward drift of 0.02 to 0.07.
            double radius = 3.0 + r.m_188500_() * 6.0;
            double ox = Math.cos(angle) * radius;
            double oz = Math.sin(angle) * radius;
            double oy = r.m_188500_() * 2.0;
            double outSpeed = 0.03 + r.m_188500_() * 0.12;
            add(level, ModParticles.BLACK_SMOKE.get(), pos.f_82479_ + ox, pos.f_82480_ + 0.3 + oy, pos.f_82481_ + oz,
                    Math.cos(angle) * outSpeed, 0.02 + r.m_188500_() * 0.05, Math.sin(angle) * outSpeed);
        }

        BlockState groundState = findGroundState(level, pos);
        BlockParticleOption terrain = new BlockParticleOption(ParticleTypes.f_123794_, groundState);
        int dirtCount = (int)(140 * mult);
        for (int i = 0; i < dirtCount; i++) {
            double yaw = r.m_188500_() * Math.PI * 2;
            // Pitch runs 0 to 0.45π (81°), so dirt only flies upward, with a further 0.3 added to
            // vertical speed.
            double pitchAng = r.m_188500_() * Math.PI * 0.45;
            double speed = 0.3 + r.m_188500_() * 1.0;
            double ox = (r.m_188500_() - 0.5) * 3.0;
            double oz = (r.m_188500_() - 0.5) * 3.0;
            add(level, terrain, pos.f_82479_ + ox, pos.f_82480_ + 0.5, pos.f_82481_ + oz,
                    Math.cos(pitchAng) * Math.cos(yaw) * speed, Math.sin(pitchAng) * speed + 0.3, Math.cos(pitchAng) * Math.sin(yaw) * speed);
        }

        int shrapnelCount = (int)(1200 * mult);
        for (int i = 0; i < shrapnelCount; i++) {
            double yaw = r.m_188500_() * Math.PI * 2;
            // Subtracting 0.65 shifts pitch to about -117° to +63°, so 65% of rolls give negative
            // pitch; a roll of exactly 0.65 gives pitch 0 and a purely horizontal spray.
            double pitchAng = (r.m_188500_() - 0.65) * Math.PI;
            double speed = 0.3 + r.m_188500_() * 0.9;
            double ox = (r.m_188500_() - 0.5) * 1.5;
            double oy = r.m_188500_() * 1.0;
            double oz = (r.m_188500_() - 0.5) * 1.5;
            add(level, ModParticles.SHRAPNEL.get(), pos.f_82479_ + ox, pos.f_82480_ + 0.5 + oy, pos.f_82481_ + oz,
                    Math.cos(pitchAng) * Math.cos(yaw) * speed, Math.sin(pitchAng) * speed + 0.05, Math.cos(pitchAng) * Math.sin(yaw) * speed);
        }
    }

    private static void add(ClientLevel level, ParticleOptions particle, double x, double y, double z,
                            double vx, double vy, double vz) {
        level.m_6493_(particle, true, x, y, z, vx, vy, vz);
    }

    /**
     * Probes the blast block and up to nine below it, stepping down via m_7495_, and returns the
     * first state passing both checks. After ten misses it falls back to the default state of
     * Blocks.f_50493_, so the dirt burst always has a block.
     */
    private static net.minecraft.world.level.block.state.BlockState findGroundState(ClientLevel level, Vec3 pos) {
        net.minecraft.core.BlockPos probe = net.minecraft.core.BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        for (int i = 0; i < 10; i++) {
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(probe);
            if (!state.m_60795_() && state.m_60819_().m_76178_()) return state;
            probe = probe.m_7495_();
        }
        return Blocks.f_50493_.m_49966_();
    }
}
