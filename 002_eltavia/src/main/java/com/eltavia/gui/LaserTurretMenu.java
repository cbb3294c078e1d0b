/*
 * Container for the laser turret's screen, with no item slots and a single synced value, the
 * energy percentage. On the server the data slot reads the block entity's percentage on each
 * query. On the client a plain one-slot array receives the synced number, which getEnergyPercent
 * returns. The client constructor locates the block entity from the position in the opening
 * buffer, and the menu closes once that entity is missing, the block changes or the player leaves
 * reach.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.LaserTurretBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LaserTurretMenu extends AbstractContainerMenu {
    public static final int GUI_W = 176;
    public static final int GUI_H = 68;

    /** Index for the energy percentage data slot. */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_COUNT  = 1;

    /**
     * Null only on the client when no turret entity is found at the buffer's position; stillValid
     * then refuses the menu.
     */
    @Nullable private final LaserTurretBlockEntity blockEntity;
    private final ContainerData data;

    /** Server-side constructor. */
    public LaserTurretMenu(int windowId, Inventory inv, LaserTurretBlockEntity be) {
        super(EltaViaMenuTypes.LASER_TURRET_MENU.get(), windowId);
        this.blockEntity = be;
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // The count reported below is 1, so index 0 is the only slot synced and every
                // other index falls through to 0.
                if (index == DATA_ENERGY) {
                    return be.getEnergyPercent();
                }
                return 0;
            }

            @Override
            public void m_8050_(int index, int value) {}

            @Override
            public int m_6499_() { return DATA_COUNT; }
        };
        m_38884_(data);
    }

    /** Client-side constructor. */
    public LaserTurretMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.LASER_TURRET_MENU.get(), windowId);
        BlockPos pos = buf.m_130135_();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        this.blockEntity = (be instanceof LaserTurretBlockEntity lt) ? lt : null;
        // Holds 0 until the first sync arrives, so getEnergyPercent briefly returns 0 after
        // opening.
        this.data = new SimpleContainerData(DATA_COUNT);
        m_38884_(data);
    }

    // ── Data accessors ────────────────────────────────────────────────────────

    /** Returns the synced energy percentage. */
    public int getEnergyPercent() { return data.m_6413_(DATA_ENERGY); }

    // ── Shift-click ──────────────────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // No slots to move.
        return ItemStack.f_41583_;
    }

    // ── Validity ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_6875_(Player player) {
        // Passes only while the block at the entity's position is still the turret's block and the
        // player is within reach.
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
                ContainerLevelAccess.m_39289_(player.m_9236_(), blockEntity.m_58899_()),
                player,
                blockEntity.m_58900_().m_60734_());
    }
}
