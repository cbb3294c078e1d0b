package dev.weltedor.skyfront.compat.sbw;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModDamageTypes;
import com.atsuishio.superbwarfare.tools.DamageHandler;
import com.atsuishio.superbwarfare.tools.ParticleTool;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Direct Superb Warfare calls: vehicle damage and SBW explosion particles.
 * Methods take and return plain MC types only.
 */
public final class SbwVehicles {

    /**
     * This class refers to SBW types directly, so it works only when SbwCompat.isLoaded() is true.
     */
    private SbwVehicles() {}

    /**
     * Damages every SBW vehicle within {@code radius * 2} of {@code center}.
     * With {@code b = 1 - r/diameter} at distance {@code r}, the damage is
     * {@code baseDamage * (b^2 + b) / 2}, applied through an SBW custom
     * explosion damage source.
     */
    public static void damageVehiclesAround(ServerLevel level, Entity explosiveEntity,
                                            @Nullable Entity owner, Vec3 center,
                                            float baseDamage, float radius) {
        double diameter = radius * 2;
        for (VehicleEntity vehicle : level.m_45976_(VehicleEntity.class,
                new AABB(center, center).m_82400_(diameter))) {
            double distanceRate = Math.sqrt(vehicle.m_20238_(center)) / diameter;
            if (distanceRate > 1.0) continue;
            // Example: diameter 8 and a vehicle 4 away give b = 0.5 and (0.25 + 0.5) / 2 = 0.375 ×
            // baseDamage; at the centre it takes the full baseDamage.
            double base = 1 - distanceRate;
            float finalDamage = (float) ((base * base + base) / 2 * baseDamage);
            DamageSource source = ModDamageTypes.causeCustomExplosionDamage(
                    level.m_9598_(), explosiveEntity, owner);
            vehicle.f_19802_ = 0; // reset invulnerability ticks so the blast always lands
            DamageHandler.doDamage(vehicle, source, finalDamage);
        }
    }

    /**
     * Spawns SBW's explosion particles, sized by {@code yield} clamped to 0..3:
     * 0-1 MEDIUM, 2 HUGE, 3 GIANT.
     */
    public static void spawnExplosionEffect(ServerLevel level, Vec3 at, int yield) {
        ParticleTool.ParticleType tier;
        // The clamp sends negative yields to MEDIUM and yields above 3 to GIANT.
        switch (Math.max(0, Math.min(yield, 3))) {
            case 0, 1 -> tier = ParticleTool.ParticleType.MEDIUM;
            case 2    -> tier = ParticleTool.ParticleType.HUGE;
            default   -> tier = ParticleTool.ParticleType.GIANT;
        }
        ParticleTool.spawnExplosionParticles(tier, level, at);
    }

    public static boolean isVehicle(Entity entity) {
        return entity instanceof VehicleEntity;
    }

    /**
     * Applies a fixed damage to {@code hit} if it is an SBW vehicle, using SBW's
     * projectile-hit damage source; does nothing otherwise.
     */
    public static void damageVehicleDirectHit(Entity hit, Entity projectile,
                                              @Nullable Entity owner, float finalDamage) {
        if (hit instanceof VehicleEntity vehicle) {
            DamageSource source = ModDamageTypes.causeProjectileHitDamage(
                    hit.m_9236_().m_9598_(), projectile, owner);
            // The reset happens for the same reason as in damageVehiclesAround, so the hit is not
            // absorbed by invulnerability ticks.
            vehicle.f_19802_ = 0;
            DamageHandler.doDamage(vehicle, source, finalDamage);
        }
    }
}
