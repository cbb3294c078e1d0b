package com.torlerel.entity.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * A {@link WalkNodeEvaluator} subclass that reports blocks in the
 * {@code BlockTags.f_13082_} tag as {@link BlockPathTypes#OPEN}.
 */
public final class SpaceAwareNodeEvaluator extends WalkNodeEvaluator {

    // ------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------

    /**
     * Block path type lookup without an entity.
     *
     * @param level BlockGetter
     * @param x     block x
     * @param y     block y
     * @param z     block z
     * @return {@link BlockPathTypes#OPEN} for tagged blocks, otherwise delegates to super
     */
    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        if (state.m_204336_(BlockTags.f_13082_)) {
            return BlockPathTypes.OPEN;
        }
        return super.m_8086_(level, x, y, z);
    }

    /**
     * Block path type lookup for a given mob.
     *
     * @param level BlockGetter
     * @param x     block x
     * @param y     block y
     * @param z     block z
     * @param mob   the entity being pathfound
     * @return {@link BlockPathTypes#OPEN} for tagged blocks, otherwise delegates to super
     */
    @Override
    public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        if (state.m_204336_(BlockTags.f_13082_)) {
            return BlockPathTypes.OPEN;
        }
        return super.m_7209_(level, x, y, z, mob);
    }
}
