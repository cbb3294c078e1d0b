/*
 * Supplies rope anchor points and per-kind tuning, and pulls a leashed entity toward its holder.
 * applyFollowPull measures from the entity's anchor to the holder anchor and does nothing inside
 * the slack distance. Beyond it, the current motion, the unit direction and the distance go to
 * LeashPullMath, which uses the flying variant for the dragon. The three returned values are then
 * written back as the entity's motion and synced to clients.
 */
package dev.welvotra.leashall.custom;

import dev.welvotra.leashall.McCompat;
import dev.welvotra.leashall.follow.LeashFollowTuning;
import dev.welvotra.leashall.follow.LeashPullMath;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Rope anchors, tuning, and follow pull for custom leashes.
 */
public final class CustomLeashPhysics {

    public static final LeashFollowTuning PLAYER_TUNING = new LeashFollowTuning(
            3, 8, 16, 0.10, 0.16, 0.90, 0.75, 0.10);
    public static final LeashFollowTuning VEHICLE_TUNING = new LeashFollowTuning(
            4, 9, 18, 0.08, 0.14, 0.85, 0.65, 0.04);
    public static final LeashFollowTuning DRAGON_TUNING = new LeashFollowTuning(
            12, 32, 96, 0.06, 0.15, 0.97, 3.0D, 0.60);

    private CustomLeashPhysics() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Uses the dragon's part centre when DragonLeashSupport gives one; otherwise it raises the
     * position by half of m_20206_, so a value of 1.8 puts the anchor 0.9 higher.
     */
    public static Vec3 getAnchor(Entity entity) {
        var dragonAnchor = DragonLeashSupport.getAnchor(entity);
        if (dragonAnchor != null) {
            return dragonAnchor;
        }

        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    /**
     * Null for anything but the dragon; applyFollowPull then does nothing and shouldBreak returns
     * false.
     */
    public static LeashFollowTuning getDragonTuning(Entity entity) {
        return DragonLeashSupport.isDragon(entity) ? DRAGON_TUNING : null;
    }

    /**
     * Sits 0.2 above the point that Vec3.m_82512_ derives from the fence position.
     */
    public static Vec3 getFenceAnchor(BlockPos fencePos) {
        return Vec3.m_82512_(fencePos).m_82520_(0.0D, 0.2D, 0.0D);
    }

    /**
     * Uses a squared comparison on the entity's position, not its anchor: a breakDistance of 12
     * breaks only beyond a squared distance of 144. A null tuning never breaks.
     */
    public static boolean shouldBreak(Entity entity, Vec3 holderAnchor, LeashFollowTuning tuning) {
        return tuning != null
                && entity.m_20182_().m_82557_(holderAnchor) > tuning.breakDistance() * tuning.breakDistance();
    }

    public static void applyFollowPull(
            Entity entity,
            Vec3 holderAnchor,
            LeashFollowTuning tuning,
            boolean onGround) {

        if (tuning == null || !entity.m_6084_()) {
            return;
        }

        var pullVector = holderAnchor.m_82546_(CustomLeashPhysics.getAnchor(entity));
        double distance = pullVector.m_82553_();

        // Inside the slack distance the rope is loose and motion is left alone; the 0.0001 floor
        // also avoids normalising a near-zero vector.
        if (distance <= tuning.slackDistance() || distance <= 0.0001D) {
            return;
        }

        var direction = pullVector.m_82541_();
        var motion = entity.m_20184_();
        double[] updated = getPull(entity, motion, direction, distance, tuning, onGround);

        // The pull math returns x, y and z in that order; the result is synced to clients right
        // away and f_19789_ is reset to 0 on every applied pull.
        entity.m_20256_(new Vec3(updated[0], updated[1], updated[2]));
        McCompat.syncVelocityToClients(entity);
        entity.f_19789_ = 0.0f;
    }

    private static double[] getPull(
            Entity entity,
            Vec3 motion,
            Vec3 direction,
            double distance,
            LeashFollowTuning tuning,
            boolean onGround) {

        // Dragons get the flying pull, which takes no onGround input; all other entities get the
        // custom pull, which does.
        if (DragonLeashSupport.isDragon(entity)) {
            return LeashPullMath.computeFlyingPull(
                    motion.f_82479_,
                    motion.f_82480_,
                    motion.f_82481_,
                    direction.f_82479_,
                    direction.f_82480_,
                    direction.f_82481_,
                    distance,
                    tuning);
        }

        return LeashPullMath.computeCustomLeashPull(
                motion.f_82479_,
                motion.f_82480_,
                motion.f_82481_,
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                distance,
                tuning,
                onGround);
    }
}
