/*
 * Resets a hull block, meaning any block state carrying DAMAGE_LEVEL, to damage level 0 when the
 * item is used on it. It first asks ShipCoreBlockEntity to repair the position across ship cores.
 * It sets the block state itself only when that call reports no repair. Blocks that are already
 * intact get a notice and are left alone.
 */
package com.eltavia.item;

import com.eltavia.block.EltaViaBlockStateProperties;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Ship Repair Welder item.
 *
 * - Right-click a ship hull block with this item to restore it to full health.
 */
public class ShipRepairWelderItem extends Item {

    public ShipRepairWelderItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        net.minecraft.world.level.Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        net.minecraft.world.entity.player.Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;

        net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);

        // Check if target block is a hull block
        if (!state.m_61138_(EltaViaBlockStateProperties.DAMAGE_LEVEL)) {
            // Blocks without DAMAGE_LEVEL return PASS on both sides, before the m_5776_ check,
            // which leaves the click to other handlers.
            return InteractionResult.PASS;
        }

        if (level.m_5776_()) return InteractionResult.SUCCESS;

        int currentDamage = state.m_61143_(EltaViaBlockStateProperties.DAMAGE_LEVEL);
        if (currentDamage == 0) {
            player.m_213846_(Component.m_237115_("item.eltavia.ship_repair_welder.already_intact")
                .m_130940_(net.minecraft.ChatFormatting.YELLOW));
            // Damage 0 means there is nothing to repair. The player is told, and CONSUME is
            // returned without calling the core repair.
            return InteractionResult.CONSUME;
        }

        // Use core-aware repair across ship cores; otherwise reset the block's damage directly
        boolean repaired = com.eltavia.blockentity.ShipCoreBlockEntity.repairHullBlockAcrossCores(pos);
        // When no core repaired the position, the current state is written back with DAMAGE_LEVEL
        // set to 0. For example, a block at level 2 becomes level 0. The repaired message is sent
        // in both cases.
        if (!repaired) {
            level.m_7731_(pos, state.m_61124_(EltaViaBlockStateProperties.DAMAGE_LEVEL, 0), 3);
        }
        player.m_213846_(Component.m_237115_("item.eltavia.ship_repair_welder.repaired")
            .m_130940_(net.minecraft.ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.eltavia.ship_repair_welder.tooltip")
            .m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
