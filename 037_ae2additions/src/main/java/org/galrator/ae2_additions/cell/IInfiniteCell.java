/*
 * Static helpers that read and write an infinite cell's metadata in its item stack's CompoundTag:
 * a UUID linking the stack to its stored contents, the type and item counts, the cell state and a
 * list of stacks for tooltips. The inventory writes these after each change, so the item can
 * describe itself without loading its storage. getUsedBytes turns the two counts into a byte
 * figure.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.stacks.GenericStack;
import appeng.api.storage.cells.CellState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public interface IInfiniteCell {

    String TAG_CELL_ID = "cellId";
    String TAG_STORED_ITEM_COUNT = "storedItemCount";
    String TAG_USED_TYPES = "usedTypes";
    String TAG_CELL_STATE = "cellState";
    String TAG_TOOLTIP_STACKS = "tooltipStacks";

    /**
     * Each distinct type costs 8 bytes, and each started group of 8 items costs one byte; see
     * getUsedBytes.
     */
    int BYTES_PER_TYPE = 8;
    int AMOUNT_PER_BYTE = 8;

    /**
     * Returns null while the stack has no cellId, and unlike getOrCreateCellId it never writes to
     * the tag.
     */
    @Nullable
    static UUID getCellId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128403_(TAG_CELL_ID) ? tag.m_128342_(TAG_CELL_ID) : null;
    }

    /**
     * Stores a random UUID on the first call, so later calls on the same stack return that same
     * id.
     */
    static UUID getOrCreateCellId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(TAG_CELL_ID)) {
            tag.m_128362_(TAG_CELL_ID, UUID.randomUUID());
        }
        return tag.m_128342_(TAG_CELL_ID);
    }

    static void setCellId(ItemStack stack, UUID cellId) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(TAG_CELL_ID, cellId);
    }

    /**
     * Removing the id unlinks the stack from its stored contents; an id is written again only
     * through setCellId or getOrCreateCellId.
     */
    static void clearCellId(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128473_(TAG_CELL_ID);
    }

    static long getUsedTypes(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128454_(TAG_USED_TYPES);
    }

    static void setUsedTypes(ItemStack stack, long usedTypes) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_USED_TYPES, usedTypes);
    }

    /**
     * setCellState stores the enum's ordinal, so the value read back depends on CellState keeping
     * its order; with no tag the state reads as EMPTY.
     */
    static CellState getCellState(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_CELL_STATE)) {
            return CellState.EMPTY;
        }
        return CellState.values()[tag.m_128451_(TAG_CELL_STATE)];
    }

    static void setCellState(ItemStack stack, CellState state) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(TAG_CELL_STATE, state.ordinal());
    }

    /**
     * Entries that read back as null or with a zero amount are skipped, matching what
     * setTooltipShowStacks wrote.
     */
    static List<GenericStack> getTooltipShowStacks(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        // 10 = 复合标签类型
        ListTag list = tag.m_128437_(TAG_TOOLTIP_STACKS, 10);
        List<GenericStack> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            GenericStack genericStack = GenericStack.readTag(entry);
            if (genericStack != null && genericStack.amount() > 0) {
                result.add(genericStack);
            }
        }
        return result;
    }

    /**
     * Null and non-positive stacks are dropped, and when nothing is left the tag is removed rather
     * than written as an empty list.
     */
    static void setTooltipShowStacks(ItemStack stack, List<GenericStack> stacks) {
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (GenericStack gs : stacks) {
            if (gs != null && gs.amount() > 0) {
                list.add(GenericStack.writeTag(gs));
            }
        }
        if (list.isEmpty()) {
            tag.m_128473_(TAG_TOOLTIP_STACKS);
        } else {
            tag.m_128365_(TAG_TOOLTIP_STACKS, list);
        }
    }

    static long getStoredItemCount(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        return tag.m_128454_(TAG_STORED_ITEM_COUNT);
    }

    /**
     * A count of zero or less removes the tag instead of storing it.
     */
    static void setStoredItemCount(ItemStack stack, long total) {
        CompoundTag tag = stack.m_41784_();
        if (total <= 0) {
            tag.m_128473_(TAG_STORED_ITEM_COUNT);
        } else {
            tag.m_128356_(TAG_STORED_ITEM_COUNT, total);
        }
    }

    /**
     * 计算当前已用"字节"数。
     *
     * 规则：每 8 个物品算 1 byte。
     *   - 用存储的总物品数换算为"字节部分"，向上取整
     *   - 8 个物品 => ceil(8/8) = 1 byte
     *   - 9 个物品 => ceil(9/8) = 2 byte
     * 加上物品类型数（每种物品种类算 8 byte）。
     */
    static long getUsedBytes(ItemStack stack) {
        // Worked example: 13 items of 3 types gives 13 % 8 = 5, so 3 items are added; (13 + 3) / 8
        // = 2 bytes for the count; 3 * 8 + 2 = 26 bytes in all.
        long storedItemCount = getStoredItemCount(stack);
        long unusedItemCount = storedItemCount % AMOUNT_PER_BYTE == 0 ? 0 : AMOUNT_PER_BYTE - (storedItemCount % AMOUNT_PER_BYTE);
        long bytesForItemCount = (storedItemCount + unusedItemCount) / AMOUNT_PER_BYTE;

        return getUsedTypes(stack) * BYTES_PER_TYPE + bytesForItemCount;
    }
}
