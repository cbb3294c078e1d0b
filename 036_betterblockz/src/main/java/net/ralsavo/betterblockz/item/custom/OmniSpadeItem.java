/*
 * Cycles a placed block through its variant family on use. ModBlocks.variantsOf supplies the
 * family list, and the block at the clicked position is replaced by the default state of the next
 * entry, or the previous one for a sneaking player. The tooltip shows three translated lines or a
 * single one, chosen by Screen.m_96638_().
 */
package net.ralsavo.betterblockz.item.custom;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.ralsavo.betterblockz.block.ModBlocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BlockZ Cycler: right-clicking a placed variant block turns it into the next variant of its
 * family, or the previous one when sneaking. Blocks of no family give PASS.
 */
public class OmniSpadeItem extends Item {
    public OmniSpadeItem(Item.Properties props) {
        super(props);
    }

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Block block = level.m_8055_(pos).m_60734_();
        List<Block> variants = ModBlocks.variantsOf(block);
        // The family check comes before the side check, so blocks outside a family give PASS on
        // both sides.
        if (variants.isEmpty()) return InteractionResult.PASS;
        // When level.f_46443_ is set, the method reports SUCCESS without touching the block. The
        // swap happens only on the other side.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // A null player counts as not sneaking and steps forward.
        int step = context.m_43723_() != null && context.m_43723_().m_6144_() ? -1 : 1;
        // Adding the size keeps the sum non-negative before the modulo. For a family of 4,
        // sneaking on index 0 gives (0 - 1 + 4) % 4 = 3, the last variant.
        int next = (variants.indexOf(block) + step + variants.size()) % variants.size();
        // The default state is used, so properties of the old block state are not carried over.
        BlockState newState = variants.get(next).m_49966_();
        level.m_7731_(pos, newState, 3);
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        // All keys derive from the item's description id, for example baseKey + ".shift.line1"
        // through ".shift.line3".
        String baseKey = stack.m_41720_().m_5524_();
        if (Screen.m_96638_()) {
            tooltip.add(Component.m_237115_(baseKey + ".shift.line1"));
            tooltip.add(Component.m_237115_(baseKey + ".shift.line2"));
            tooltip.add(Component.m_237115_(baseKey + ".shift.line3"));
        } else {
            tooltip.add(Component.m_237115_(baseKey + ".tooltip"));
        }
    }
}
