/*
 * Adds extra velocity that pulls leashed mobs toward their holder, but only for entity types that
 * LeashFollowProfiles maps to a profile. Each profile uses one fixed LeashFollowTuning, and a null
 * profile gives null tuning, which turns off every custom step. shouldBreakLeash checks the mob
 * against breakDistance. applyFollowPull measures from the mob's anchor to the holder's anchor,
 * skips slack leashes, then sends JUMPING to a pull that uses only the horizontal direction and
 * every other profile to a full three-axis pull; LeashPullMath computes the new motion in both
 * cases.
 */
package dev.welvotra.leashall.follow;

import lombok.experimental.UtilityClass;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

@UtilityClass
public class LeashFollowController {
    private static final LeashFollowTuning LIGHT_FLYING_TUNING = new LeashFollowTuning(
            3.0D, 8.0D, 16.0D,
            0.14D, 0.24D,
            0.75D, 0.80D, 1.0D
    );

    private static final LeashFollowTuning HEAVY_FLYING_TUNING = new LeashFollowTuning(
            4.0D, 10.0D, 20.0D,
            0.10D, 0.18D,
            0.80D, 0.90D, 0.85D
    );

    private static final LeashFollowTuning JUMPING_TUNING = new LeashFollowTuning(
            3.0D, 8.0D, 16.0D,
            0.10D, 0.18D,
            0.72D, 0.65D, 0.18D
    );

    private static final LeashFollowTuning BOSS_HEAVY_TUNING = new LeashFollowTuning(
            6.0D, 14.0D, 28.0D,
            0.08D, 0.14D,
            0.84D, 1.05D, 0.75D
    );

    public static boolean shouldApplyCustomFollow(Mob mob) {
        return getProfile(mob) != null;
    }

    public static boolean shouldBreakLeash(Mob mob, Entity leashHolder) {
        LeashFollowTuning tuning = getTuning(mob);
        // breakDistance is squared to match m_20280_, so a breakDistance of 16 breaks the leash
        // once m_20280_ is above 256; a mob with no tuning never breaks here.
        return tuning != null && mob.m_20280_(leashHolder) > tuning.breakDistance() * tuning.breakDistance();
    }

    public static void applyFollowPull(Mob mob, Entity leashHolder, boolean mobOnGround) {
        LeashFollowProfile profile = getProfile(mob);
        LeashFollowTuning tuning = getTuning(profile);
        // Profile and tuning are fetched before this check, and getTuning(null) returns null, so
        // an unprofiled mob returns here; so does a mob or holder whose m_6084_() is false.
        if (profile == null || tuning == null || !mob.m_6084_() || !leashHolder.m_6084_()) {
            return;
        }

        // The anchors are raised by m_20206_() times 0.6 for the holder and times 0.5 for the mob,
        // so the pull aims between these two points and not between the two entity positions.
        Vec3 holderAnchor = leashHolder.m_20182_().m_82520_(0.0D, leashHolder.m_20206_() * 0.6D, 0.0D);
        Vec3 mobAnchor = mob.m_20182_().m_82520_(0.0D, mob.m_20206_() * 0.5D, 0.0D);
        Vec3 pullVector = holderAnchor.m_82546_(mobAnchor);
        double distance = pullVector.m_82553_();
        // The 0.0001 floor stops a zero-length pull vector even if slackDistance is zero or
        // negative.
        if (distance <= tuning.slackDistance() || distance <= 0.0001D) {
            return;
        }

        if (profile == LeashFollowProfile.JUMPING) {
            applyJumpingPull(mob, pullVector, distance, tuning, mobOnGround);
        } else {
            applyFlyingPull(mob, pullVector, distance, tuning);
        }
    }

    public static LeashFollowProfile getProfile(Mob mob) {
        return LeashFollowProfiles.getProfile(mob.m_6095_());
    }

    public static LeashFollowTuning getTuning(Mob mob) {
        return getTuning(getProfile(mob));
    }

    public static LeashFollowTuning getTuning(LeashFollowProfile profile) {
        if (profile == null) {
            return null;
        }

        // Because this switch expression on an enum has no default, Java rejects it unless every
        // LeashFollowProfile constant has a case, so a new profile needs a tuning here.
        return switch (profile) {
            case LIGHT_FLYING -> LIGHT_FLYING_TUNING;
            case HEAVY_FLYING -> HEAVY_FLYING_TUNING;
            case JUMPING -> JUMPING_TUNING;
            case BOSS_HEAVY -> BOSS_HEAVY_TUNING;
        };
    }

    private static void applyFlyingPull(Mob mob, Vec3 pullVector, double distance, LeashFollowTuning tuning) {
        Vec3 direction = pullVector.m_82541_();
        Vec3 motion = mob.m_20184_();
        double[] updated = LeashPullMath.computeFlyingPull(
                motion.f_82479_,
                motion.f_82480_,
                motion.f_82481_,
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                distance,
                tuning
        );

        mob.m_20256_(new Vec3(updated[0], updated[1], updated[2]));
        // Only the flying pull resets the mob's f_19789_ to zero; the jumping pull leaves it
        // unchanged.
        mob.f_19789_ = 0.0F;
    }

    private static void applyJumpingPull(Mob mob, Vec3 pullVector, double distance, LeashFollowTuning tuning, boolean mobOnGround) {
        // The vertical part of pullVector is dropped for the direction, but distance stays the
        // full three-axis length. A holder almost straight above or below gets no pull, because
        // its horizontal m_82556_() is at most 0.0001.
        Vec3 horizontal = new Vec3(pullVector.f_82479_, 0.0D, pullVector.f_82481_);
        if (horizontal.m_82556_() <= 0.0001D) {
            return;
        }

        Vec3 direction = horizontal.m_82541_();
        Vec3 motion = mob.m_20184_();
        double[] updated = LeashPullMath.computeJumpingPull(
                motion.f_82479_,
                motion.f_82480_,
                motion.f_82481_,
                direction.f_82479_,
                direction.f_82481_,
                distance,
                tuning,
                mobOnGround
        );

        mob.m_20256_(new Vec3(updated[0], updated[1], updated[2]));
    }
}
