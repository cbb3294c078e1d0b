/*
 * Defines a block built from the given properties that changes only two behaviours: it returns a
 * constant shading value of 0.8, and it opts out of random ticking, so random updates are never
 * scheduled for it.
 */
package com.torlerel.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Exotic Ice block.
 */
public class ExoticIceBlock extends Block {

    public ExoticIceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Fixed shade brightness of 0.8. */
    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0.8F;
    }

    /** Exotic Ice never receives random ticks. */
    @Override
    public boolean m_6724_(BlockState state) {
        return false;
    }
}
