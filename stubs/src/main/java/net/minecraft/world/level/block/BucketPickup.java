// Stand-in for Minecraft's BucketPickup: a block a bucket can take its fluid from.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public interface BucketPickup {
    /** pickupBlock(LevelAccessor, BlockPos, BlockState): the filled bucket, or an empty stack */
    ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state);
}
