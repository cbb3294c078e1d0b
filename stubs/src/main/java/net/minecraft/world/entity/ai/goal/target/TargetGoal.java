// Stand-in for Minecraft's TargetGoal: a goal that picks the mob's attack target and keeps it while it is alive and in range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    /** mob */
    protected final Mob f_26135_;
    protected LivingEntity targetMob;

    /**
     * mustSee is ignored here, so a target out of sight is kept, where the game drops it after a
     * short time unseen.
     */
    protected TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    protected double followDistance() {
        return f_26135_.m_21204_().m_22171_(Attributes.f_22277_) ? f_26135_.m_21133_(Attributes.f_22277_) : 16.0D;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) target = targetMob;
        if (target == null || !target.m_6084_()) return false;
        double range = followDistance();
        if (f_26135_.m_20280_(target) > range * range) return false;
        f_26135_.m_6710_(target);
        return true;
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        targetMob = null;
    }
}
