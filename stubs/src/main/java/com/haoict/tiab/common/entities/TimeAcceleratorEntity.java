// Stand-in for Time in a Bottle's time accelerator entity: sits at an accelerated block and, each game tick on the
// server, runs that block's block entity ticker (rate - 1) more times, until its time is up (it then goes); saved with
// its block, rate and remaining ticks.
package com.haoict.tiab.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TimeAcceleratorEntity extends Entity {
    public static final int DURATION = 30 * 20;
    public static final int MAX_RATE = 256;
    private BlockPos blockPos = BlockPos.f_121853_;
    private int timeRate = 2;
    private int remainingTime = DURATION;

    public TimeAcceleratorEntity(EntityType<? extends TimeAcceleratorEntity> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    public void setBlockPos(BlockPos pos) {
        this.blockPos = pos;
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    /** Another use of the bottle: twice the rate (up to MAX_RATE), and the full time again. */
    public void speedUp() {
        timeRate = Math.min(MAX_RATE, timeRate * 2);
        remainingTime = DURATION;
    }

    /** tick() */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (level.m_5776_()) return;
        BlockState state = level.m_8055_(blockPos);
        BlockEntity be = level.m_7702_(blockPos);
        BlockEntityTicker<BlockEntity> ticker = be != null && state.m_60734_() instanceof EntityBlock block ? ticker(block, level, state, be) : null;
        if (ticker == null || --remainingTime <= 0) {
            m_146870_();
            return;
        }
        for (int i = 1; i < timeRate; i++) ticker.m_155252_(level, blockPos, state, be);
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityTicker<BlockEntity> ticker(EntityBlock block, Level level, BlockState state, BlockEntity be) {
        return block.m_142354_(level, state, (BlockEntityType<BlockEntity>) be.m_58903_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        blockPos = BlockPos.m_122022_(tag.m_128454_("pos"));
        timeRate = tag.m_128451_("timeRate");
        remainingTime = tag.m_128451_("remainingTime");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128356_("pos", blockPos.m_121878_());
        tag.m_128405_("timeRate", timeRate);
        tag.m_128405_("remainingTime", remainingTime);
    }
}
