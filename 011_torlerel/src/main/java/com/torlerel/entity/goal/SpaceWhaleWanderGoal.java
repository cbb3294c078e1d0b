package com.torlerel.entity.goal;

import com.torlerel.entity.SpaceWhaleEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Gives the Space Whale two distinct roaming behaviours:
 *
 * <ul>
 *   <li><b>Wild mode</b> (default) – drifts freely toward random points
 *       with a target Y between 135 and 240.</li>
 *   <li><b>Companion mode</b> (tamed) – floats within 40 blocks horizontally
 *       of the owner, within 10 blocks of the owner's height.</li>
 * </ul>
 *
 * The goal pauses while a target exists so the combat AI takes over.
 */
public class SpaceWhaleWanderGoal extends Goal {

    /** Minimum target Y in wild mode. */
    private static final double FLIGHT_FLOOR = 135.0;
    /** Maximum target Y in wild mode. */
    private static final double FLIGHT_CEIL  = 240.0;
    /** Companion mode: maximum horizontal distance from owner. */
    private static final double TAMED_WANDER_RADIUS = 40.0;
    /** Slow drift speed.  Calmer than wild mobs so it feels like floating in space. */
    private static final double WANDER_SPEED = 0.30000000000000004;
    /** Minimum distance to consider the wander destination "reached" (blocks²). */
    private static final double ARRIVAL_DIST_SQ = 9.0;

    private final SpaceWhaleEntity whale;
    private double targetX, targetY, targetZ;
    private int    cooldown = 0;

    public SpaceWhaleWanderGoal(SpaceWhaleEntity whale) {
        this.whale = whale;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Wander only when idle (no hostile target, not leashed)
        if (whale.isHostile())      return false;
        if (whale.isMigrating())    return false;  // no wandering during migration cycle
        if (whale.m_5448_() != null) return false;
        if (whale.m_21523_())       return false;
        // The cooldown counts down only while every idle condition holds, so targeted, leashed or
        // migrating time does not reduce it.
        return --cooldown <= 0;
    }

    @Override
    public boolean m_8045_() {
        if (whale.isHostile() || whale.isMigrating()) return false;
        if (whale.m_5448_() != null) return false;
        if (whale.m_21523_())    return false;
        // Wandering continues until the whale is within 3 blocks of the target (ARRIVAL_DIST_SQ 9)
        // in 3D.
        return whale.m_20275_(targetX, targetY, targetZ) > ARRIVAL_DIST_SQ;
    }

    @Override
    public void m_8056_() {
        cooldown = 100 + whale.m_217043_().m_188503_(100); // 5–10 s between wander destinations
        if (whale.m_21824_() && whale.m_269323_() != null) {
            // Companion mode: float around owner
            LivingEntity owner = whale.m_269323_();
            double ox = owner.m_20185_(), oy = owner.m_20186_(), oz = owner.m_20189_();
            // The radius scales linearly with the random factor, so points cluster toward the
            // owner rather than spreading evenly over the disc.
            double r     = TAMED_WANDER_RADIUS * whale.m_217043_().m_188500_();
            double angle = whale.m_217043_().m_188500_() * 2 * Math.PI;
            targetX = ox + r * Math.cos(angle);
            // Stay within 10 blocks above or below the owner
            targetY = oy + (whale.m_217043_().m_188500_() - 0.5) * 20;
            targetZ = oz + r * Math.sin(angle);
        } else {
            // Wild mode: random point in a large horizontal radius, Y between floor and ceiling.
            double range = 60;
            // The X and Z offsets span ±60 around the whale's current position, a 120-block
            // square. Y is absolute, between 135 and 240.
            targetX = whale.m_20185_() + (whale.m_217043_().m_188500_() - 0.5) * range * 2;
            targetY = FLIGHT_FLOOR + whale.m_217043_().m_188500_() * (FLIGHT_CEIL - FLIGHT_FLOOR);
            targetZ = whale.m_20189_() + (whale.m_217043_().m_188500_() - 0.5) * range * 2;
        }
    }

    @Override
    public void m_8037_() {
        // Fly toward the wander target
        double dx = targetX - whale.m_20185_();
        double dy = targetY - whale.m_20186_();
        double dz = targetZ - whale.m_20189_();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Within one block no velocity is set, so the previous velocity carries on.
        if (len < 1.0) return;
        double nx = dx / len, ny = dy / len, nz = dz / len;
        // Horizontal speed is 0.3, and vertical speed is halved to at most 0.15.
        whale.m_20334_(nx * WANDER_SPEED, ny * WANDER_SPEED * 0.5, nz * WANDER_SPEED);
        whale.m_146922_((float) Math.toDegrees(Math.atan2(-nx, nz)));
        // Wild mode always gains altitude toward floor
        if (!whale.m_21824_() && whale.m_20186_() < FLIGHT_FLOOR) {
            // Below 135 in wild mode, vertical speed is raised to at least 0.12 even when the
            // target direction is shallow.
            Vec3 dm = whale.m_20184_();
            whale.m_20334_(dm.f_82479_, Math.max(dm.f_82480_, 0.12), dm.f_82481_);
        }
    }

    @Override
    public void m_8041_() {
        whale.m_21573_().m_26573_();
    }
}
