// Stand-in for Minecraft's FireBlock: fire; its random tick burns it out.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends Block {
    public FireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** randomTick(BlockState, ServerLevel, BlockPos, RandomSource) */
    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7471_(pos, false);
    }
}
