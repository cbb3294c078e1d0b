// Stand-in for Jade's BlockAccessorImpl: a looked-at block, and the builder that copies and changes one.
package snownee.jade.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import snownee.jade.api.BlockAccessor;

/**
 * Holds only level, player, server data, hit, state and block entity, while Jade's accessor also
 * carries server-connection, show-details and fake-block state.
 */
public record BlockAccessorImpl(Level level, Player player, CompoundTag serverData, BlockHitResult hit, BlockState state,
                                BlockEntity blockEntity) implements BlockAccessor {
    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public Player getPlayer() {
        return player;
    }

    @Override
    public CompoundTag getServerData() {
        return serverData;
    }

    @Override
    public BlockHitResult getHitResult() {
        return hit;
    }

    @Override
    public Block getBlock() {
        return state.m_60734_();
    }

    @Override
    public BlockState getBlockState() {
        return state;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    @Override
    public BlockPos getPosition() {
        return hit.m_82425_();
    }

    @Override
    public Direction getSide() {
        return hit.m_82434_();
    }

    /**
     * Unset fields stay null, except server data, which starts as an empty tag; from() copies each
     * field, keeping the same server data tag object.
     */
    public static final class Builder implements BlockAccessor.Builder {
        private Level level;
        private Player player;
        private CompoundTag serverData = new CompoundTag();
        private BlockHitResult hit;
        private BlockState state;
        private BlockEntity blockEntity;

        public Builder level(Level level) {
            this.level = level;
            return this;
        }

        public Builder player(Player player) {
            this.player = player;
            return this;
        }

        @Override
        public Builder hit(BlockHitResult hit) {
            this.hit = hit;
            return this;
        }

        @Override
        public Builder blockState(BlockState state) {
            this.state = state;
            return this;
        }

        @Override
        public Builder blockEntity(BlockEntity blockEntity) {
            this.blockEntity = blockEntity;
            return this;
        }

        @Override
        public Builder from(BlockAccessor accessor) {
            level = accessor.getLevel();
            player = accessor.getPlayer();
            serverData = accessor.getServerData();
            hit = accessor.getHitResult();
            state = accessor.getBlockState();
            blockEntity = accessor.getBlockEntity();
            return this;
        }

        @Override
        public BlockAccessor build() {
            return new BlockAccessorImpl(level, player, serverData, hit, state, blockEntity);
        }
    }
}
