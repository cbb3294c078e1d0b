/*
 * Handles a player's right-click on a GarroRenCoverHolder. A held crowbar removes the cover on the
 * side found by ray trace. A held item with a CoverPlaceBehavior component places its cover on
 * that side and uses up one item unless m_7500_() is true for the player.
 */
package com.garroren.gtceu;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.item.IComponentItem;
import com.gregtechceu.gtceu.api.item.component.IItemComponent;
import com.gregtechceu.gtceu.api.item.tool.GTToolType;
import com.gregtechceu.gtceu.common.item.behavior.CoverPlaceBehavior;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 封装右键安放/拆除罩板的交互流程的辅助方法。
 */
public class GarroRenCoverInteractionHelper {

    /**
     * 处理玩家右键。返回 true 表示这次交互拆除或安放了一块罩板。
     */
    public static boolean handleCoverInteraction(GarroRenCoverHolder holder, Player player, ItemStack held) {
        // 1) 是不是撬棍这种拆板工具
        if (isCrowbar(held)) {
            // The crowbar branch never falls through to placement, so when no side is traced or
            // the traced side is empty it just returns false.
            Direction side = ICoverable.rayTraceCoverableSide(holder, player);
            if (side != null && holder.hasCover(side)) {
                holder.removeCover(side, player);
                return true;
            }
            return false;
        }
        // 2) 手上是罩板物品吗
        CoverDefinition coverDef = getCoverDefinition(held);
        if (coverDef != null) {
            Direction side = ICoverable.rayTraceCoverableSide(holder, player);
            if (side != null) {
                boolean placed = holder.placeCoverOnSide(side, held, coverDef,
                        (player instanceof ServerPlayer sp) ? sp : null);
                // The stack goes into placeCoverOnSide before it is shrunk, so onAttached sees it
                // whole, and an item is taken only when placement succeeds.
                if (placed && !player.m_7500_()) {
                    held.m_41774_(1);
                }
                return placed;
            }
        }
        return false;
    }

    /**
     * 从物品的组件里找出 CoverPlaceBehavior，返回它对应的罩板定义；找不到返回 null
     */
    @Nullable
    private static CoverDefinition getCoverDefinition(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof IComponentItem comp) {
            for (IItemComponent component : comp.getComponents()) {
                // The first CoverPlaceBehavior among the item's components decides the definition.
                if (component instanceof CoverPlaceBehavior cpb) {
                    return cpb.coverDefinition();
                }
            }
            return null;
        }
        return null;
    }

    private static boolean isCrowbar(ItemStack stack) {
        try {
            // The stack counts as a crowbar if it has any of the CROWBAR tool type's match tags;
            // any error during the check counts as no crowbar.
            return GTToolType.CROWBAR.matchTags.stream().anyMatch(stack::m_204117_);
        } catch (Throwable ignored) { return false; }
    }
}
