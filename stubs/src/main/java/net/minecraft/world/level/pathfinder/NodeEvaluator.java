// Stand-in for Minecraft's NodeEvaluator: decides which blocks a mob's path may use.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    /** canPassDoors */
    protected boolean f_77554_;
    /** canOpenDoors */
    protected boolean f_77555_;

    /** setCanPassDoors(boolean) */
    public void m_77351_(boolean canPassDoors) {
        this.f_77554_ = canPassDoors;
    }

    /** setCanOpenDoors(boolean) */
    public void m_77355_(boolean canOpenDoors) {
        this.f_77555_ = canOpenDoors;
    }

    /** canOpenDoors() */
    public boolean m_77360_() {
        return f_77555_;
    }

    /** getBlockPathType(BlockGetter, int, int, int) */
    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);

    /** getBlockPathType(BlockGetter, int, int, int, Mob) */
    public abstract BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob);
}
