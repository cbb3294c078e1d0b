package com.torlerel.entity.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * AI goal shared by all hostile Lunarian variants.
 *
 * Behaviour:
 *   1. Find the nearest non-whitelisted player within 48 blocks that still carries
 *      the given hostile player tag.
 *   2. Navigate toward that player each tick and strike when within reach
 *      (20-tick cooldown between swings).
 *   3. Once the player is out of range or has no hostile tag, the goal stops
 *      and a new target can be acquired on a later canUse() call.
 *   4. New players who carry the tag after already spawning will be picked up
 *      on the next canUse() call — the whitelist is perpetually enforced.
 */
public class LunarianCombatGoal extends Goal {

    private static final double ATTACK_REACH_SQ   = 6.0;   // ≈2.45-block reach
    private static final double MAX_PURSUIT_SQ    = 48 * 48; // stop chasing beyond 48 blocks
    private static final int    SWING_COOLDOWN    = 20;    // ticks between swings

    private final Mob   mob;
    private final String hostilePlayerTag;
    private final double speedMod;

    private LivingEntity target;
    private int  swingCooldown;

    /**
     * Claiming MOVE and LOOK keeps other goals that need either flag from running alongside this
     * one.
     */
    public LunarianCombatGoal(Mob mob, String hostilePlayerTag, double speedMod) {
        this.mob              = mob;
        this.hostilePlayerTag = hostilePlayerTag;
        this.speedMod         = speedMod;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // An existing target is reused without checking hostilePlayerTag. For a player, the
        // continue check then ends the goal unless the tag is present.
        LivingEntity mobTarget = mob.m_5448_();
        if (mobTarget != null && mobTarget.m_6084_() && !mobTarget.m_19880_().contains("whitelisted")) {
            target = mobTarget;
            return true;
        }
        target = findNearestHostilePlayer();
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        // A target is dropped when it is dead, when it is 48 blocks away or more, or when a player
        // lacks the hostile tag. Players are not re-checked for the whitelist tag here.
        if (target == null || !target.m_6084_()) return false;
        if (mob.m_20280_(target) >= MAX_PURSUIT_SQ) return false;
        if (target instanceof ServerPlayer sp) {
            return !sp.m_5833_()
                   && sp.m_19880_().contains(hostilePlayerTag);
        }
        // Non-player living target (e.g., another mob attacked the Lunarian) — still valid if not whitelisted
        return !target.m_19880_().contains("whitelisted");
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
        mob.m_21563_().m_24960_(target, 30f, 30f);
        // Zero allows a swing on the first tick, because the tick pre-decrements the counter to
        // −1.
        swingCooldown = 0;
    }

    @Override
    public void m_8037_() {
        if (target == null) return;
        mob.m_6710_(target);
        mob.m_21563_().m_24960_(target, 30f, 30f);
        mob.m_21573_().m_5624_(target, speedMod);

        // The cooldown restarts whether or not the target is in reach, so a target stepping into
        // reach may wait up to 20 ticks for a swing.
        if (--swingCooldown <= 0) {
            swingCooldown = SWING_COOLDOWN;
            // Squared position-to-position distance compared against the reach threshold.
            if (mob.m_20280_(target) <= ATTACK_REACH_SQ) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
                // Use the attack damage attribute when present; otherwise fall back to 3.0F.
                if (mob.m_21204_().m_22171_(Attributes.f_22281_)) {
                    mob.m_7327_(target);
                } else {
                    target.m_6469_(mob.m_269291_().m_269333_(mob), 3.0f);
                }
            }
        }
    }

    @Override
    public void m_8041_() {
        // Clearing the mob's target makes the next start check search again instead of reusing the
        // old target.
        mob.m_6710_(null);
        mob.m_21573_().m_26573_();
        target = null;
        swingCooldown = 0;
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /** Returns the nearest player eligible to be attacked by this mob, or null. */
    private ServerPlayer findNearestHostilePlayer() {
        if (!(mob.m_9236_() instanceof ServerLevel)) return null;

        ServerPlayer best     = null;
        // Starting at MAX_PURSUIT_SQ (2304) means only players strictly nearer than 48 blocks
        // qualify. On a tie, the first player found is kept.
        double       bestDist = MAX_PURSUIT_SQ;

        for (ServerPlayer candidate : ((ServerLevel) mob.m_9236_()).m_6907_()) {
            if (candidate.m_7500_() || candidate.m_5833_()) continue;
            if (candidate.m_19880_().contains("whitelisted")) continue; // enforce whitelist
            if (!candidate.m_19880_().contains(hostilePlayerTag)) continue;  // must be actively hostile
            double d = mob.m_20280_(candidate);
            if (d < bestDist) {
                bestDist = d;
                best     = candidate;
            }
        }
        return best;
    }
}
