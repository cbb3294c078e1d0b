package com.torlerel.entity.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;

/**
 * Drop-in replacement for {@link net.minecraft.world.entity.ai.navigation.GroundPathNavigation}
 * that uses a {@link SpaceAwareNodeEvaluator} for its path finder.
 *
 * <h3>How it works:</h3>
 * <ul>
 *   <li>Overrides {@link #m_5532_(int)} to inject a {@link SpaceAwareNodeEvaluator}
 *       into the vanilla {@link PathFinder}.</li>
 *   <li>Everything else is untouched vanilla logic.</li>
 * </ul>
 */
public final class DeepSpaceNavigation extends GroundPathNavigation {

    public DeepSpaceNavigation(Mob mob, Level level) {
        super(mob, level);
        // Carry over door opening from the navigation being replaced
        if (mob.m_21573_() != null) {
            this.f_26508_.m_77355_(mob.m_21573_().m_26575_().m_77360_());
        }
    }

    /**
     * Inject our custom {@link SpaceAwareNodeEvaluator} into the PathFinder.
     */
    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        SpaceAwareNodeEvaluator eval = new SpaceAwareNodeEvaluator();
        // Configure the evaluator's flags
        eval.m_77355_(false);
        eval.m_77351_(true);
        // Keep the node evaluator field in sync with the evaluator used by the path finder
        this.f_26508_ = eval;
        return new PathFinder(eval, maxVisitedNodes);
    }

    /**
     * Always returns {@code true}.
     */
    @Override
    protected boolean m_7632_() {
        return true;
    }
}
