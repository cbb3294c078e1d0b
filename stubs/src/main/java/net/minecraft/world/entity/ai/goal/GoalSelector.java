// Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick stops goals that may not go on and starts usable ones whose flags are free.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Unlike the game's selector, it has no check for whether a running goal can be interrupted, and
 * no way to disable a flag.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new CopyOnWriteArraySet<>();

    /** addGoal(int, Goal) */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** getAvailableGoals() */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** tick() */
    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal w : goals) {
            if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        }
        for (WrappedGoal w : goals) {
            if (w.m_7620_() || !w.m_8036_()) continue;
            boolean free = true;
            for (WrappedGoal other : goals) {
                if (other != w && other.m_7620_() && other.m_26012_() <= w.m_26012_()
                        && other.m_7684_().stream().anyMatch(w.m_7684_()::contains)) {
                    free = false;
                    break;
                }
            }
            if (!free) continue;
            for (WrappedGoal other : goals) {
                if (other != w && other.m_7620_() && other.m_7684_().stream().anyMatch(w.m_7684_()::contains)) other.m_8041_();
            }
            w.m_8056_();
        }
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) w.m_8037_();
        }
    }
}
