// Stand-in for Jade's BlockAccessor: a looked-at block (state, block entity, side hit).
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockAccessor extends Accessor<BlockHitResult> {
    Block getBlock();

    BlockState getBlockState();

    BlockEntity getBlockEntity();

    BlockPos getPosition();

    Direction getSide();

    /**
     * This builder has fewer setters than Jade's, which can also set level, player and server
     * data.
     */
    interface Builder {
        Builder hit(BlockHitResult hit);

        Builder blockState(BlockState state);

        Builder blockEntity(BlockEntity blockEntity);

        Builder from(BlockAccessor accessor);

        BlockAccessor build();
    }
}
