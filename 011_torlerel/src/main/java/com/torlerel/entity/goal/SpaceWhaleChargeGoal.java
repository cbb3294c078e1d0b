package com.torlerel.entity.goal;

import com.torlerel.entity.SpaceWhaleEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * AI goal for the Space Whale charge attack.
 *
 * Behaviour:
 *   1. When the hostile whale's target is beyond chargeRange (but within 48 blocks),
 *      it approaches at APPROACH_SPEED.
 *   2. Once the target is within chargeRange but farther than 5 blocks, it locks a
 *      direction and charges straight along it for up to 20 ticks.
 *   3. On impact (within 4.5 blocks of target), applies damage and launches the target
 *      with high knockback, which ends the charge.
 *   4. Has a cooldown between charges to avoid spamming.
 */
public class SpaceWhaleChargeGoal extends Goal {

    private static final int    COOLDOWN_TICKS   = 100;   // ticks between charges
    public static final double  APPROACH_SPEED   = 0.4;   // speed while closing in before a charge
    private static final double ENGAGE_RANGE     = 48.0;  // only charge when within this range (blocks)

    private final SpaceWhaleEntity whale;
    private final double chargeRange;    // max distance at which a charge can be triggered
    private final float  damageMin;
    private final float  damageMax;

    private int     cooldown     = 0;
    private boolean charging     = false;
    private boolean chargeHitLanded = false;
    private Vec3    chargeDirection = Vec3.f_82478_;
    private int     chargeTicks  = 0;

    public SpaceWhaleChargeGoal(SpaceWhaleEntity whale, double chargeRange,
                                 float damageMin, float damageMax) {
        this.whale       = whale;
        this.chargeRange = chargeRange;
        this.damageMin   = damageMin;
        this.damageMax   = damageMax;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!whale.isHostile()) return false;
        LivingEntity target = whale.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // The cooldown counts down only here, and only while the whale is hostile with a live
        // target, so calm time does not shorten it.
        if (cooldown > 0) { cooldown--; return false; }
        double distSq = whale.m_20280_(target);
        return distSq <= ENGAGE_RANGE * ENGAGE_RANGE;
    }

    @Override
    public boolean m_8045_() {
        if (!whale.isHostile()) return false;
        LivingEntity target = whale.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // A charge lasts until a hit lands or 20 ticks pass, even if the target leaves
        // ENGAGE_RANGE. Outside a charge, the goal holds while the target is within 48 blocks
        // (2304 squared).
        return charging ? (!chargeHitLanded && chargeTicks < 20)
                        : (whale.m_20280_(target) <= ENGAGE_RANGE * ENGAGE_RANGE);
    }

    @Override
    public void m_8056_() {
        // Charge state resets here. The cooldown is set only on stop, so each session ends with a
        // 100-tick wait.
        charging        = false;
        chargeHitLanded = false;
        chargeTicks     = 0;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = whale.m_5448_();
        if (target == null) return;

        double distSq = whale.m_20280_(target);

        if (charging) {
            // ── Committed charge — move straight toward initial direction ──
            // No steering: the lock-on direction is fixed at charge start.
            chargeTicks++;
            // At 1.2 per tick horizontally for at most 20 ticks, a charge covers up to 24 blocks
            // along the locked direction. The vertical factor is halved to 0.6.
            whale.m_20334_(
                    chargeDirection.f_82479_ * 1.2,
                    chargeDirection.f_82480_ * 0.6,
                    chargeDirection.f_82481_ * 1.2);

            // chargeHitLanded fails the next continue check, so a charge deals at most one hit.
            if (whale.m_20270_(target) < 4.5f) {
                doChargeHit(target);
                chargeHitLanded = true;
            }
        } else {
            // ── Should we start a charge? ──────────────────────────────────
            if (distSq > 25.0 && distSq <= chargeRange * chargeRange) {
                // In charge zone — lock in the direction NOW, then commit
                charging         = true;
                chargeHitLanded  = false;
                chargeTicks      = 0;
                // The direction is normalized once at lock-in; distSq > 25 guarantees a non-zero
                // vector.
                chargeDirection  = target.m_20182_().m_82546_(whale.m_20182_()).m_82541_();
                whale.m_21563_().m_24960_(target, 30f, 30f);
            } else if (distSq > chargeRange * chargeRange) {
                // Too far to charge yet — approach using body-facing movement
                Vec3 dir = target.m_20182_().m_82546_(whale.m_20182_()).m_82541_();
                // The vertical component is halved, as in the charge.
                whale.m_20334_(dir.f_82479_ * 0.4, dir.f_82480_ * 0.4 * 0.5, dir.f_82481_ * 0.4);
                whale.m_146922_((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
                whale.m_21563_().m_24960_(target, 30f, 30f);
            }
            // Within 5 blocks this goal does not move the whale
        }
    }

    @Override
    public void m_8041_() {
        charging        = false;
        chargeHitLanded = false;
        chargeTicks     = 0;
        // The cooldown applies on every stop, including when the target dies or leaves range
        // without any charge.
        cooldown        = COOLDOWN_TICKS;
        // Slow down but don't fully stop — preserve a little momentum
        whale.m_20256_(whale.m_20184_().m_82490_(0.3));
    }

    private void doChargeHit(LivingEntity target) {
        // The random factor scales damage between damageMin and damageMax.
        float dmg = damageMin + whale.m_217043_().m_188501_() * (damageMax - damageMin);
        // Knockback uses the locked direction, not the current offset, and is added to the
        // target's velocity: 1.5 per horizontal unit plus 0.5 upward.
        target.m_6469_(whale.m_269291_().m_269333_(whale), dmg);
        // Huge horizontal fling in charge direction
        target.m_20256_(target.m_20184_().m_82520_(
                chargeDirection.f_82479_ * 1.5, 0.5, chargeDirection.f_82481_ * 1.5));
    }
}
