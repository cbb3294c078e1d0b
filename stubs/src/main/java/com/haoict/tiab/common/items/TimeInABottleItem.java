// Stand-in for Time in a Bottle's TimeInABottleItem: used on a block that has a ticking block entity, it puts a time
// accelerator there (its ticker then runs twice as fast for 30 seconds); used again on an accelerated block it doubles the
// rate, up to 256 times, and the 30 seconds start again. No stored time is counted here: each use is free.
package com.haoict.tiab.common.items;

import java.util.List;

import com.haoict.tiab.Tiab;
import com.haoict.tiab.common.entities.TimeAcceleratorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class TimeInABottleItem extends Item {
    public TimeInABottleItem(Item.Properties properties) {
        super(properties);
    }

    /** useOn(UseOnContext) */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState state = level.m_8055_(pos);
        BlockEntity be = level.m_7702_(pos);
        if (be == null || !(state.m_60734_() instanceof EntityBlock block) || block.m_142354_(level, state, be.m_58903_()) == null) {
            return InteractionResult.PASS;
        }
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        List<TimeAcceleratorEntity> there = level.m_45976_(TimeAcceleratorEntity.class, new AABB(pos));
        if (there.isEmpty()) {
            TimeAcceleratorEntity accelerator = new TimeAcceleratorEntity(Tiab.TIME_ACCELERATOR.get(), level);
            accelerator.setBlockPos(pos);
            level.m_7967_(accelerator);
        } else {
            there.get(0).speedUp();
        }
        return InteractionResult.SUCCESS;
    }
}
