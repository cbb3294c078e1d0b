// Stand-in for Minecraft's PathNavigation: moves a mob towards a wanted position (straight, without a path search).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    /** nodeEvaluator */
    protected NodeEvaluator f_26508_;
    private final PathFinder pathFinder;
    private Vec3 target;
    private double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.pathFinder = m_5532_(256);
    }

    /** createPathFinder(int) */
    protected abstract PathFinder m_5532_(int maxVisitedNodes);

    /** canUpdatePath() */
    protected abstract boolean m_7632_();

    /** moveTo(double, double, double, double) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        speedModifier = speed;
        // Always true here; the game gives false when no path to the point can be made.
        return true;
    }

    /** moveTo(Entity, double) */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }

    /** getNodeEvaluator() */
    public NodeEvaluator m_26575_() {
        return f_26508_;
    }

    /** setCanFloat(boolean) */
    public void m_7008_(boolean canFloat) {
        this.canFloat = canFloat;
    }

    /** stop() */
    public void m_26573_() {
        target = null;
    }

    /** tick(): one step straight towards the target at the mob's speed */
    public void m_7638_() {
        if (target == null || !m_7632_()) return;
        Vec3 to = target.m_82546_(mob.m_20182_());
        double dist = to.m_82553_();
        double step = mob.m_6113_() * speedModifier;
        if (dist <= Math.max(step, 0.5)) {
            mob.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
            target = null;
        } else {
            // The mob is placed straight on, through blocks, where the game feeds path nodes to
            // its move control.
            mob.m_6034_(mob.m_20185_() + to.f_82479_ / dist * step, mob.m_20186_() + to.f_82480_ / dist * step,
                    mob.m_20189_() + to.f_82481_ / dist * step);
        }
    }
}
