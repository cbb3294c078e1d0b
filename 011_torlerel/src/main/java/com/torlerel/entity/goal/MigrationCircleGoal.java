package com.torlerel.entity.goal;

import com.torlerel.entity.SpaceWhaleEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Phased migration behaviour for a {@link SpaceWhaleEntity} in migration mode.
 *
 * <ol>
 *   <li>{@link Phase#APPROACH}  – fly toward the circle start point at travel speed</li>
 *   <li>{@link Phase#CIRCLE}    – orbit the centre for {@value #CIRCLE_TICKS} ticks (~15 min)</li>
 *   <li>{@link Phase#RETREAT}   – fly north toward 1024 blocks north of the centre (travel speed)</li>
 *   <li>{@link Phase#IDLE}      – no migration movement</li>
 * </ol>
 *
 * The goal stops as soon as the whale becomes hostile or tamed, or stops migrating.
 */
public class MigrationCircleGoal extends Goal {

    /** Circling radius in blocks. */
    public static final double ORBIT_RADIUS = 256.0;
    /** Radians per tick during the orbit phase (one revolution per 6000 ticks). */
    private static final double ANG_VEL_ORBIT = 0.0010471975511965976;
    /** Ticks to circle before retreating (15 minutes at 20 TPS). */
    public static final int CIRCLE_TICKS = 15 * 60 * 20;
    /** Speed at which the whale orbits the centre (slow and graceful). */
    private static final double ORBIT_SPEED = 0.45;
    /** Speed at which the whale flies to the circle start point and during retreat. */
    private static final double TRAVEL_SPEED = 1.8;
    /** Squared distance threshold considered "arrived" (8 blocks). */
    private static final double ARRIVE_SQ    = 64.0;
    /** How far north of the centre the whale must be before the retreat is complete. */
    private static final double RETREAT_NORTH_CLEAR = 512.0;

    private final SpaceWhaleEntity whale;

    private Phase phase      = Phase.IDLE;
    private int   circleTicker = 0;

    public MigrationCircleGoal(SpaceWhaleEntity whale) {
        this.whale = whale;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    // ── Goal lifecycle ────────────────────────────────────────────────────────

    @Override
    public boolean m_8036_() {
        // Start and continue use the same three conditions, so the goal ends on the tick any one
        // of them fails.
        return whale.isMigrating() && !whale.isHostile() && !whale.m_21824_();
    }

    @Override
    public boolean m_8045_() {
        return whale.isMigrating() && !whale.isHostile() && !whale.m_21824_();
    }

    @Override
    public void m_8056_() {
        // Every start begins at APPROACH with a fresh ticker, so an interrupted orbit restarts its
        // full 18000-tick count. migrationAngle is kept, so the approach aims at the last orbit
        // point.
        phase = Phase.APPROACH;
        circleTicker = 0;
    }

    @Override
    public void m_8041_() {
        phase = Phase.IDLE;
        circleTicker = 0;
    }

    @Override
    public void m_8037_() {
        switch (phase) {
            case APPROACH -> tickApproach();
            case CIRCLE   -> tickCircle();
            case RETREAT  -> tickRetreat();
            default       -> { /* IDLE – do nothing */ }
        }
    }

    // ── Phase ticks ───────────────────────────────────────────────────────────

    private void tickApproach() {
        // The whale aims at the orbit point for the current angle rather than the centre, so
        // circling begins on the radius without a jump.
        double targetX = orbitX(whale.migrationAngle);
        double targetZ = orbitZ(whale.migrationAngle);
        double flightY = whale.migrationFlightY;

        // ARRIVE_SQ 64 means within 8 blocks, measured in 3D including flight height.
        if (whale.m_20275_(targetX, flightY, targetZ) <= ARRIVE_SQ) {
            // Reached the circle – start circling
            phase = Phase.CIRCLE;
            circleTicker = 0;
            return;
        }
        flyToward(targetX, flightY, targetZ, TRAVEL_SPEED);
    }

    private void tickCircle() {
        // 2π / 6000 ≈ 0.0010472 rad per tick gives one lap per 6000 ticks, or three laps in
        // CIRCLE_TICKS. The orbit point moves 2π·256 / 6000 ≈ 0.27 blocks per tick, which is under
        // ORBIT_SPEED 0.45, so the whale can keep up.
        whale.migrationAngle += ANG_VEL_ORBIT;
        // This wrap keeps the angle within [0, 2π).
        if (whale.migrationAngle >= Math.PI * 2) whale.migrationAngle -= Math.PI * 2;

        double targetX = orbitX(whale.migrationAngle);
        double targetZ = orbitZ(whale.migrationAngle);
        flyToward(targetX, whale.migrationFlightY, targetZ, ORBIT_SPEED);

        circleTicker++;
        if (circleTicker >= CIRCLE_TICKS) {
            phase = Phase.RETREAT;
        }
    }

    private void tickRetreat() {
        // Retreat only moves the whale in the −Z (north) direction, keeping its current X.
        double retreatTargetZ = whale.migrationCentreZ - 1024.0;
        // The aim point is 1024 blocks north of the centre, but removal can happen once the whale
        // is past 512.
        flyToward(whale.m_20185_(), whale.migrationFlightY, retreatTargetZ, TRAVEL_SPEED);

        // Once the whale is far enough north and no player is close, it leaves the world.
        double distNorth = whale.migrationCentreZ - whale.m_20189_(); // positive once it clears north
        // Removal also requires that no player is within 32 blocks of the whale's box. Until then
        // the whale keeps flying toward the aim point.
        if (distNorth > RETREAT_NORTH_CLEAR) {
            boolean playerNear = !whale.m_9236_()
                    .m_45976_(Player.class, whale.m_20191_().m_82400_(32))
                    .isEmpty();

            if (!playerNear) {
                whale.setMigrating(false);
                whale.m_146870_();
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** X position on the orbit circle for the current angle. */
    private double orbitX(double angle) {
        return whale.migrationCentreX + Math.cos(angle) * ORBIT_RADIUS;
    }

    /** Z position on the orbit circle for the current angle. */
    private double orbitZ(double angle) {
        return whale.migrationCentreZ + Math.sin(angle) * ORBIT_RADIUS;
    }

    /**
     * Fly directly toward {@code (tx, ty, tz)} at {@code speed} blocks/tick.
     * Uses direct velocity control rather than pathfinding.
     */
    private void flyToward(double tx, double ty, double tz, double speed) {
        double dx = tx - whale.m_20185_();
        double dy = ty - whale.m_20186_();
        double dz = tz - whale.m_20189_();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Below half a block no new velocity is set, which avoids dividing by a near-zero length.
        // The previous velocity stays as it was.
        if (len < 0.5) return;
        whale.m_20334_(
            dx / len * speed,
            dy / len * speed * 0.5,   // vertical speed is halved for a smoother arc
            dz / len * speed
        );
        // Face the direction of travel.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx / len, dz / len));
        // atan2(−x, z) gives 0° for +Z and 90° for −X, matching Minecraft yaw.
        whale.m_146922_(targetYaw);
    }

    // ── State enum ────────────────────────────────────────────────────────────

    public enum Phase { IDLE, APPROACH, CIRCLE, RETREAT }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Force the goal to skip the circle phase and go straight to retreat.
     */
    public void skipToRetreat() {
        if (phase == Phase.CIRCLE || phase == Phase.APPROACH) {
            phase = Phase.RETREAT;
            // Setting the ticker to CIRCLE_TICKS matches a finished orbit. IDLE and RETREAT are
            // left unchanged.
            circleTicker = CIRCLE_TICKS;
        }
    }

    public Phase getPhase()             { return phase; }
    /**
     * Only the phase changes here; circleTicker keeps its value, so setting CIRCLE continues the
     * existing count.
     */
    public void  setPhase(Phase p)      { this.phase = p; }
}
