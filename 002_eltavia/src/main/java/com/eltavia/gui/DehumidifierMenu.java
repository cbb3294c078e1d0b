/*
 * Server and client halves of the dehumidifier container. The server constructor exposes live
 * block-entity readings through seven data slots. The client constructor receives the synced
 * values into a plain array, and the getters rebuild them for the screen. Both lay out the same 36
 * player-inventory slots and no machine slots, so shift-click only moves items between main
 * inventory and hotbar. The client finds the block entity from the position in the opening buffer,
 * and the menu stays open only while that block remains in place and the player is in reach.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.DehumidifierBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DehumidifierMenu extends AbstractContainerMenu {

    // ── ContainerData indices ─────────────────────────────────────────────────
    public static final int DATA_WATER_LO    = 0;  // low 16 bits of waterAmount
    public static final int DATA_WATER_HI    = 1;  // high 16 bits of waterAmount
    public static final int DATA_CAP_LO      = 2;  // low 16 bits of waterCapacity
    public static final int DATA_CAP_HI      = 3;  // high 16 bits of waterCapacity
    public static final int DATA_POWERED     = 4;
    public static final int DATA_HAS_OXYGEN  = 5;
    public static final int DATA_GEN_TICK    = 6;  // generation progress (0-720)
    public static final int DATA_COUNT       = 7;

    // ── GUI layout constants (shared with screen) ─────────────────────────────
    public static final int GUI_W  = 176;
    public static final int GUI_H  = 230;
    public static final int INV_X  = 8;
    public static final int INV_Y  = 150;
    public static final int HOTBAR_Y = 208;

    private final DehumidifierBlockEntity blockEntity;
    private final ContainerData           data;

    public DehumidifierMenu(int windowId, Inventory inv, DehumidifierBlockEntity be) {
        super(EltaViaMenuTypes.DEHUMIDIFIER_MENU.get(), windowId);
        this.blockEntity = be;

        // Each get call reads the block entity afresh, so every sync pass compares against current
        // values and there is no cached copy to keep in step.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                int w = be.getWaterAmount();
                int c = be.getWaterCapacity();
                return switch (index) {
                    case DATA_WATER_LO    -> w & 0xFFFF;
                    case DATA_WATER_HI    -> (w >> 16) & 0xFFFF;
                    case DATA_CAP_LO      -> c & 0xFFFF;
                    case DATA_CAP_HI      -> (c >> 16) & 0xFFFF;
                    case DATA_POWERED     -> be.isPowered() ? 1 : 0;
                    case DATA_HAS_OXYGEN  -> be.hasOxygen() ? 1 : 0;
                    case DATA_GEN_TICK    -> be.getGenProgress();
                    default               -> 0;
                };
            }
            @Override public void m_8050_(int index, int value) { /* server-authoritative */ }
            @Override public int  m_6499_() { return DATA_COUNT; }
        };

        m_38884_(this.data);
        addPlayerInventory(inv);
    }

    // Client-side constructor
    public DehumidifierMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.DEHUMIDIFIER_MENU.get(), windowId);
        // The server must write the block position into the opening buffer; if no dehumidifier
        // entity sits there on the client, blockEntity stays null and stillValid closes the menu.
        final BlockPos pos = buf.m_130135_();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        this.blockEntity = (be instanceof DehumidifierBlockEntity d) ? d : null;
        // Holds zeros until the first sync, so the getters briefly report an empty tank, no power
        // and no oxygen after opening.
        this.data = new SimpleContainerData(DATA_COUNT);
        m_38884_(this.data);
        addPlayerInventory(inv);
    }

    // ── Slot layout ───────────────────────────────────────────────────────────

    private void addPlayerInventory(Inventory inv) {
        // Player main inventory rows 1-3
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main-inventory slots take inventory indices 9 to 35 as menu slots 0 to 26; the
                // hotbar then takes inventory indices 0 to 8 as menu slots 27 to 35, the order the
                // quick-move method relies on.
                m_38897_(new Slot(inv, col + row * 9 + 9,
                        INV_X + col * 18, INV_Y + row * 18));
            }
        }
        // Player hotbar
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inv, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    // ── Shift-click quick-move ───────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // With 36 slots hotStart is 27, so shift-clicking slot 5 tries slots 27 to 35 and slot 30
        // tries 0 to 26; returning the empty stack when nothing moves tells the caller to stop
        // repeating the move.
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy  = stack.m_41777_();
        // Only player slots exist: move between main inventory and hotbar.
        int hotStart = this.f_38839_.size() - 9;
        if (index < hotStart) {
            if (!this.m_38903_(stack, hotStart, this.f_38839_.size(), false))
                return ItemStack.f_41583_;
        } else {
            if (!this.m_38903_(stack, 0, hotStart, false))
                return ItemStack.f_41583_;
        }
        // A fully moved stack empties the slot; a partly moved one only marks the slot changed so
        // the remainder syncs.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    // ── Validity ─────────────────────────────────────────────────────────────

    @Override
    public boolean m_6875_(Player player) {
        // Passes only while the block at the stored position is still the entity's block and the
        // player is within reach; a null entity always fails.
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
                ContainerLevelAccess.m_39289_(
                        player.m_9236_(), blockEntity.m_58899_()),
                player,
                blockEntity.m_58900_().m_60734_());
    }

    // ── Convenience getters for screen rendering ──────────────────────────────

    /** Water amount in millibuckets (32-bit via 2×16). */
    public int getWaterAmount()    { return (data.m_6413_(DATA_WATER_HI) << 16) | (data.m_6413_(DATA_WATER_LO) & 0xFFFF); }
    /**
     * Rebuilt like the water amount: the high half shifted left 16, the low half masked to 16 bits
     * so a sign-extended synced short cannot corrupt it; high 1 and low 4464 give 70000.
     */
    public int getWaterCapacity()  { return (data.m_6413_(DATA_CAP_HI)   << 16) | (data.m_6413_(DATA_CAP_LO)   & 0xFFFF); }
    public boolean isPowered()     { return data.m_6413_(DATA_POWERED)    == 1; }
    public boolean hasOxygen()     { return data.m_6413_(DATA_HAS_OXYGEN) == 1; }
    /** Generation progress 0–720. */
    public int getGenProgress()    { return data.m_6413_(DATA_GEN_TICK); }
}
