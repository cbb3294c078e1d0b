/*
 * Builds the container screen for a GarroRen block entity: one output slot from the block entity's
 * item handler, then 27 main-inventory slots and 9 hotbar slots from the player. The full
 * constructor takes the block entity and a ContainerData whose entry 0 is read as progress and
 * entry 1 as a powered flag. The buffer constructor rebuilds the same menu by finding the block
 * entity at the position sent in the buffer and supplying fresh two-entry data. Shift-click
 * handling depends on this slot order, which puts output at index 0 and the player slots at
 * indices 1 to 36.
 */
package com.garroren.menu;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.config.GarroRenConfig;
import com.garroren.registry.DMMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;

public class GarroRenMenu extends AbstractContainerMenu {
    public static final int OUTPUT_SLOT_X = 80;
    public static final int OUTPUT_SLOT_Y = 35;

    private final GarroRenBlockEntity blockEntity;
    private final ContainerData data;

    public GarroRenMenu(int windowId, Inventory playerInv, GarroRenBlockEntity be, ContainerData data) {
        super((MenuType<?>) DMMenus.DOGE_MINER_MENU.get(), windowId);
        this.blockEntity = be;
        this.data = data;

        this.m_38884_(data);

        // 输出槽（禁止放入）
        this.m_38897_(new SlotItemHandler(be.getItemHandler(), 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y) {
            @Override
            public boolean m_5857_(@NotNull ItemStack stack) {
                return false;
            }
        });

        // 玩家背包
        addPlayerInventory(playerInv);
        addPlayerHotbar(playerInv);
    }

    public GarroRenMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        // Two entries match the indices read by getProgress (0) and isPowered (1); with fewer, the
        // read of entry 1 would go out of range.
        this(windowId, playerInv, getBlockEntity(playerInv, buf), new SimpleContainerData(2));
    }

    /**
     * Throws IllegalStateException instead of returning null when the position holds no GarroRen
     * block entity, so the menu is never built without one.
     */
    private static GarroRenBlockEntity getBlockEntity(Inventory playerInv, FriendlyByteBuf buf) {
        BlockEntity be = playerInv.f_35978_.m_9236_().m_7702_(buf.m_130135_());
        if (be instanceof GarroRenBlockEntity miner) return miner;
        throw new IllegalStateException("GarroRen BE not found at position from buffer");
    }

    public int getProgress() {
        return data.m_6413_(0);
    }

    public int getMaxProgress() {
        // Clamped to at least 1, so a configured 0 or a negative value still gives 1.
        return Math.max(1, GarroRenConfig.INTERVAL_TICKS.get());
    }

    public boolean isPowered() {
        // Any nonzero value in entry 1 counts as powered.
        return data.m_6413_(1) != 0;
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        ItemStack returnStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            returnStack = slotStack.m_41777_();
            if (index == 0) {
                // 输出槽移到玩家背包
                if (!this.m_38903_(slotStack, 1, 37, true)) {
                    return ItemStack.f_41583_;
                }
                slot.m_40234_(slotStack, returnStack);
            } else {
                // 从玩家到输出槽 不允许
                return ItemStack.f_41583_;
            }
            if (slotStack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            if (slotStack.m_41613_() == returnStack.m_41613_()) {
                return ItemStack.f_41583_;
            }
            slot.m_142406_(player, slotStack);
        }
        return returnStack;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Checked against the block entity's own level and position and the block of its current
        // state.
        return m_38889_(ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, blockEntity.m_58900_().m_60734_());
    }

    private void addPlayerInventory(Inventory playerInv) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9 to 35 fill a 3x9 grid from (8, 84) with slots 18 pixels
                // apart; for example, row 2, col 8 is index 35 at (152, 120).
                this.m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory playerInv) {
        for (int col = 0; col < 9; ++col) {
            // Inventory indices 0 to 8 sit in a single row at y 142, below the grid whose last row
            // is at y 120.
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 142));
        }
    }
}
