// Stand-in for Minecraft's WalkNodeEvaluator: the node kinds for walking mobs, read from the blocks.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);
        // Only these few kinds are told apart here, while Minecraft's evaluator also tells doors,
        // fences, rails, nearby danger and more.
        if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) return BlockPathTypes.DAMAGE_FIRE;
        FluidState fluid = state.m_60819_();
        if (fluid.m_76152_() == Fluids.f_76195_ || fluid.m_76152_() == Fluids.f_76194_) return BlockPathTypes.LAVA;
        if (!fluid.m_76178_()) return BlockPathTypes.WATER;
        if (!state.m_60647_(level, pos, PathComputationType.LAND)) return BlockPathTypes.BLOCKED;
        BlockState below = level.m_8055_(pos.m_7495_());
        return below.m_280296_() ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
    }

    @Override
    public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
        // The mob is ignored, unlike in Minecraft.
        return m_8086_(level, x, y, z);
    }
}
