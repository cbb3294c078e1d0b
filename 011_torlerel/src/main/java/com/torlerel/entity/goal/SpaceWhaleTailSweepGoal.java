package com.torlerel.entity.goal;

import com.torlerel.entity.SpaceWhaleEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;

/**
 * AI goal for the Space Whale tail-sweep attack.
 *
 * Behaviour:
 *   1. At close range (within ATTACK_RANGE blocks of the target), triggers a tail sweep.
 *   2. Hits the primary target with knockback, and every other living entity within
 *      SPLASH_RADIUS of the target at reduced damage.
 *   3. Has its own cooldown to prevent spamming.
 */
public class SpaceWhaleTailSweepGoal extends Goal {

    private static final float ATTACK_RANGE = 6.0F;
    private static final float SPLASH_RADIUS = 3.0F;   // secondary splash hitbox radius
    private static final float DAMAGE_MIN    = 12.0F;
    private static final float DAMAGE_MAX    = 15.0F;
    private static final int   COOLDOWN_TICKS = 60;     // 3 seconds

    private final SpaceWhaleEntity whale;
    private int cooldown = 0;

    public SpaceWhaleTailSweepGoal(SpaceWhaleEntity whale) {
        this.whale = whale;
        // Claiming only LOOK lets this goal run alongside a goal holding MOVE, such as the charge.
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!whale.isHostile()) return false;
        LivingEntity target = whale.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        // The cooldown decrements only here, while the whale is hostile with a live target.
        if (cooldown > 0) { cooldown--; return false; }
        return whale.m_20280_(target) <= ATTACK_RANGE * ATTACK_RANGE;
    }

    /**
     * Returning false makes the sweep a single-tick action; all of its effects happen in start.
     */
    @Override
    public boolean m_8045_() { return false; } // one-shot

    @Override
    public void m_8056_() {
        LivingEntity target = whale.m_5448_();
        if (target == null) return;

        // 60 ticks is 3 seconds, but it is counted down only while the start check runs.
        cooldown = COOLDOWN_TICKS;

        // Primary hit on target
        float dmg = DAMAGE_MIN + whale.m_217043_().m_188501_() * (DAMAGE_MAX - DAMAGE_MIN);
        target.m_6469_(whale.m_269291_().m_269333_(whale), dmg);

        // Knockback away from whale
        double kbX = target.m_20185_() - whale.m_20185_();
        double kbZ = target.m_20189_() - whale.m_20189_();
        double len = Math.sqrt(kbX * kbX + kbZ * kbZ);
        // When the target is directly above or below, knockback is skipped to avoid dividing by
        // zero.
        if (len > 0) {
            target.m_20256_(target.m_20184_().m_82520_(
                    kbX / len * 2.0, 0.4, kbZ / len * 2.0));
        }

        // Splash: hit nearby entities at reduced damage
        List<LivingEntity> nearby = whale.m_9236_().m_45976_(
                LivingEntity.class,
                new AABB(
                        target.m_20185_() - SPLASH_RADIUS, target.m_20186_() - SPLASH_RADIUS, target.m_20189_() - SPLASH_RADIUS,
                        target.m_20185_() + SPLASH_RADIUS, target.m_20186_() + SPLASH_RADIUS, target.m_20189_() + SPLASH_RADIUS));
        // The box is a 6-block cube around the target, so its corners reach about 5.2 blocks away.
        // Every living entity inside except this whale and the target is hit, other whales
        // included.
        for (LivingEntity near : nearby) {
            if (near == whale || near == target) continue;
            float nearDmg = DAMAGE_MIN + whale.m_217043_().m_188501_() * (DAMAGE_MAX - DAMAGE_MIN);
            // 0.7 of 12–15 gives 8.4–10.5 damage, rolled separately for each entity.
            near.m_6469_(whale.m_269291_().m_269333_(whale), nearDmg * 0.7f);
        }
    }
}
