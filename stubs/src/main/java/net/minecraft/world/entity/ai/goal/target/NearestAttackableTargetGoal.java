// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then targets the nearest living entity of a class that passes a test.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    private LivingEntity target;
    private final Predicate<LivingEntity> selector;

    /**
     * mustReach is ignored, and the base class drops mustSee, unlike in the game's goal.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) return false;
        double range = followDistance();
        target = null;
        double best = range * range;
        // The box grows by the range vertically too, where the game's grows only 4 blocks up and
        // down.
        for (T candidate : f_26135_.m_9236_().m_6443_(targetType, f_26135_.m_20191_().m_82400_(range), e -> true)) {
            if (candidate == f_26135_ || !candidate.m_6084_() || (selector != null && !selector.test(candidate))) continue;
            double d = f_26135_.m_20280_(candidate);
            if (d <= best) {
                best = d;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(target);
        targetMob = target;
    }
}
