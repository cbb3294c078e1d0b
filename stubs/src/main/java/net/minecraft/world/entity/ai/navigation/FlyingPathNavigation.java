// Stand-in for Minecraft's FlyingPathNavigation: navigation for flying mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors = true;
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected PathFinder m_5532_(int maxVisitedNodes) {
        // No path finder is made and f_26508_ stays null, where the game builds one on a flying
        // node evaluator.
        return null;
    }

    /** setCanOpenDoors(boolean) */
    public void m_26443_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    /** setCanPassDoors(boolean) */
    public void m_26440_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean m_7632_() {
        return true;
    }
}
