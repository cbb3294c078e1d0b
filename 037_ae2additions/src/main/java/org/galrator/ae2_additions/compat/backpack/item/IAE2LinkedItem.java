/*
 * Shared default behavior for items that can be tied to an AE2 controller. AE2Bridge keeps the
 * binding on the ItemStack: handleBind writes it when the item is used on a ControllerBlockEntity,
 * isBound reads it back, and addBoundInfo turns it into a tooltip line. Implementing items call
 * handleBind first in their use-on override and run their own logic only on PASS.
 */
package org.galrator.ae2_additions.compat.backpack.item;

import appeng.blockentity.networking.ControllerBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;

public interface IAE2LinkedItem {

    default boolean isBound(ItemStack stack) {
        // Both the controller position and its dimension must be stored; a stack holding only one
        // of them counts as unbound.
        return AE2Bridge.getBoundControllerPos(stack) != null
                && AE2Bridge.getBoundDimension(stack) != null;
    }

    default InteractionResult handleBind(UseOnContext ctx) {
        // Returns PASS without touching the stack when m_43723_() is null or its m_6144_() is
        // false, leaving the implementing item's own use-on handling to run.
        if (ctx.m_43723_() == null) return InteractionResult.PASS;
        if (!ctx.m_43723_().m_6144_()) return InteractionResult.PASS;

        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();

        // Only a ControllerBlockEntity at the clicked position leads to binding; any other block,
        // or none, falls through to PASS.
        if (level.m_7702_(pos) instanceof ControllerBlockEntity) {
            ItemStack stack = ctx.m_43722_();
            // Stores the position and level.m_46472_() on the used stack, then sends a message
            // with the x, y and z coordinates and that key's m_135782_() as text.
            AE2Bridge.bindController(stack, pos, level.m_46472_());
            ctx.m_43723_().m_5661_(
                    Component.m_237110_("message.ae2_additions.magnet.bound",
                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                            level.m_46472_().m_135782_().toString()),
                    true);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    default void addBoundInfo(ItemStack stack, List<Component> tooltip) {
        BlockPos pos = AE2Bridge.getBoundControllerPos(stack);
        // Only the position is tested here, not the dimension, so the red not-bound line appears
        // exactly when no position is stored.
        if (pos != null) {
            tooltip.add(Component.m_237110_("message.ae2_additions.magnet.bound_tooltip",
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("message.ae2_additions.magnet.not_bound")
                    .m_130940_(ChatFormatting.RED));
        }
    }
}
