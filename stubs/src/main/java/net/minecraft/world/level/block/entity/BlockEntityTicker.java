// Stand-in for Minecraft's BlockEntityTicker: what ticks a block entity each level tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    /** tick(Level, BlockPos, BlockState, T) */
    void m_155252_(Level level, BlockPos pos, BlockState state, T blockEntity);
}
