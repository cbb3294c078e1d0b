package com.torlerel.blocks;

import com.torlerel.init.DSMenuTypes;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Slots are added in a fixed order: fuel is 0, the main inventory is 1–27 and the hotbar is 28–36.
 * The shift-click ranges below depend on this order.
 */
public class BreederReactorMenu extends AbstractContainerMenu {

    // Slot layout in BlockEntity fuel IItemHandler:
    //   slot 0 — uranium fuel input

    /** Slot 0: single uranium element input slot. */
    public static final int FUEL_SLOT_X = 79;
    public static final int FUEL_SLOT_Y = 35;

    private final BreederReactorBlockEntity blockEntity;
    private final Level level;
    private final ContainerData data;

    /**
     * Server-side constructor: receives the live BlockEntity.
     */
    public BreederReactorMenu(int windowId, Inventory playerInv,
                               BreederReactorBlockEntity reactorBlockEntity,
                               ContainerData data) {
        super((MenuType) DSMenuTypes.BREEDER_REACTOR_MENU.get(), windowId);
        this.blockEntity = reactorBlockEntity;
        // The level comes from the player's inventory, so the constructor works the same on both
        // sides.
        this.level = playerInv.f_35978_.m_9236_();
        this.data = data;

        // ── 4 server-synced data ints ─────────────────────────────────────────
        this.m_38886_(data, 4); // fuel lo, mid, hi, outputPercent

        // ── Fuel slot (slot 0) ──────────────────────────────────────────────────
        this.m_38897_(new UraniumSlot(
                reactorBlockEntity.getFuelHandler(), 0, FUEL_SLOT_X, FUEL_SLOT_Y));

        // ── Player main inventory (rows 0–2) ──────────────────────────────────
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                this.m_38897_(new Slot(playerInv, 9 + col + row * 9, 8 + col * 18, 84 + row * 18));

        // ── Player hotbar ─────────────────────────────────────────────────────
        for (int col = 0; col < 9; ++col)
            this.m_38897_(new Slot(playerInv, col, 8 + col * 18, 142));

        // The same data object is registered twice, once before the slots are added and once
        // after.
        this.m_38884_(data);
    }

    /**
     * Client-side factory: reads the block position from the buffer.
     */
    public static BreederReactorMenu networkConstructor(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        // The opening side must write the block position as the first entry in the buffer.
        BlockPos pos = buf.m_130135_();
        Level level = playerInv.f_35978_.m_9236_();
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof BreederReactorBlockEntity be2) {
            return new BreederReactorMenu(windowId, playerInv, be2, be2.getContainerData());
        }
        // If no reactor block entity is at that position on the client, a new one is built there
        // with zeroed data. The menu keeps the same slot layout, and it reads as empty until sync
        // arrives.
        return new BreederReactorMenu(windowId, playerInv, new BreederReactorBlockEntity(pos, level.m_8055_(pos)), new SimpleContainerData(4));
    }

    // ── fuel ticks read from synced ints ─────────────────────────────────────

    /** Returns the remaining raw fuel ticks as a long, assembled from three 16-bit synced parts. */
    public long getFuelRemainingTicks() {
        // Each part is masked to 16 bits so a wider or sign-extended int cannot spill into the
        // next part. The maximum is 2^48−1 ticks. Example: 70,000 ticks arrives as lo 4,464 and
        // mid 1 (65,536 + 4,464).
        return ((data.m_6413_(0) & 0xFFFFL))
                | ((long)(data.m_6413_(1) & 0xFFFFL) << 16)
                | ((long)(data.m_6413_(2) & 0xFFFFL) << 32);
    }

    /** Returns the current output percent (at least 1). */
    public int getOutputPercent() {
        // Because of the max, this never returns below 1, even when the synced value is 0 or
        // negative.
        return Math.max(1, data.m_6413_(3)); // Fallback to 1 to avoid div-by-0
    }

    /** Returns the effective remaining ticks (raw ticks scaled by output percent), used for display. */
    public long getEffectiveFuelRemainingTicks() {
        int pct = getOutputPercent();
        if (pct <= 0) return 0;
        // Example: 1,728,000 raw ticks at 50% gives 3,456,000 effective ticks. At most 2^48 × 100
        // is under 2^55, so the multiply fits in a long.
        return (getFuelRemainingTicks() * 100L) / pct;
    }

    public boolean isActive() {
        // Active is based only on raw fuel; the output percent has no effect here.
        return getFuelRemainingTicks() > 0;
    }

    /** Shift-click handling between the fuel slot and the player inventory. */
    @Override
    @Nonnull
    public ItemStack m_7648_(@Nonnull Player player, int index) {
        ItemStack returnStack = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return returnStack;

        ItemStack stackInSlot = slot.m_7993_();
        returnStack = stackInSlot.m_41777_();

        // Ranges are end-exclusive, so 1..37 covers all 36 player slots. Passing true fills from
        // the hotbar end first.
        if (index == 0) {
            // Fuel slot 0 -> player inventory
            if (!this.m_38903_(stackInSlot, 1, 37, true)) return ItemStack.f_41583_;
            slot.m_40234_(stackInSlot, returnStack);
        } else if (BreederReactorBlockEntity.isUraniumFuel(stackInSlot)) {
            // Any uranium item -> fuel slot 0; no other slots to route to for this reactor
            if (!this.m_38903_(stackInSlot, 0, 1, false)) return ItemStack.f_41583_;
        } else if (index < 28) {
            // Main inv -> hotbar
            if (!this.m_38903_(stackInSlot, 28, 37, false)) return ItemStack.f_41583_;
        } else {
            // Hotbar -> main inv
            if (!this.m_38903_(stackInSlot, 1, 28, false)) return ItemStack.f_41583_;
        }

        if (stackInSlot.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        // Nothing moved, so return empty to mark the shift-click as finished.
        if (stackInSlot.m_41613_() == returnStack.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stackInSlot);
        return returnStack;
    }

    @Override
    public boolean m_6875_(@Nonnull Player player) {
        // Whether the player can keep the menu open is decided entirely by the block entity.
        return blockEntity.stillValid(player);
    }

    // ── fuel slot (slot 0) ───────────────────────────────────────────────────────────
    /** Slot that only accepts uranium fuel items. */
    private static class UraniumSlot extends SlotItemHandler {
        public UraniumSlot(IItemHandler handler,
                           int index, int xPosition, int yPosition) {
            super(handler, index, xPosition, yPosition);
        }

        @Override
        public boolean m_5857_(@Nonnull ItemStack stack) {
            // Manual placement and shift-click into slot 0 both go through this same uranium
            // check.
            return BreederReactorBlockEntity.isUraniumFuel(stack);
        }
    }
}
