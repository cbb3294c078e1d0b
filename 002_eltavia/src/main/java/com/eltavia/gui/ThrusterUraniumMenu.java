/*
 * Builds the menu for a uranium-fed thruster: one fuel slot at index 0, then 27 main-inventory
 * slots and 9 hotbar slots. The server and client constructors add them in the same order. On the
 * server the fuel slot is backed by the block entity's item handler, and a stateless ContainerData
 * reports uranium count, firing and warming-up by asking the block entity on every read. On the
 * client the slot uses a local one-slot container, and the numbers live in a SimpleContainerData
 * filled by sync. Shift-click and the validity check follow the same rules as ThrusterFluidMenu.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.SlotItemHandler;

/**
 * ThrusterUraniumMenu — container for the T2 (Uranium) thruster GUI.
 *
 * Slots:
 *   0  Single uranium slot
 *
 * Data slots (synced to client via SimpleContainerData):
 *   0  uraniumCount
 *   1  firing        (0 = off, 1 = on)
 *   2  warmingUp     (0 = off, 1 = on)
 */
public class ThrusterUraniumMenu extends AbstractContainerMenu {

    // ── GUI pixel layout ──────────────────────────────────────────────────────
    public static final int GUI_W    = 176;
    public static final int GUI_H    = 210;

    // Uranium slot — top-centre
    public static final int SLOT_X   = 80;
    public static final int SLOT_Y   = 44;

    // Player inventory grid starts here
    public static final int INV_X    = 8;
    public static final int INV_Y    = 128;
    public static final int HOTBAR_Y = 186;

    // ── Data slot indices ─────────────────────────────────────────────────────
    public static final int DATA_URANIUM_COUNT = 0;
    public static final int DATA_FIRING        = 1;
    public static final int DATA_WARMING_UP    = 2;
    /**
     * Sizes both ContainerData implementations; the getters at the end read by these indices.
     */
    public static final int DATA_COUNT         = 3;

    // Container slot index for the single uranium slot
    public static final int SLOT_URANIUM = 0;

    private final ShipThrusterBlockEntity blockEntity;
    private final ContainerData           data;

    // ── Server-side constructor ───────────────────────────────────────────────
    public ThrusterUraniumMenu(int windowId, Inventory playerInv,
                                ShipThrusterBlockEntity be) {
        super(EltaViaMenuTypes.THRUSTER_URANIUM_MENU.get(), windowId);
        this.blockEntity = be;

        // Single uranium slot — delegates to blockEntity.getItemHandler()
        this.m_38897_(new SlotItemHandler(be.getItemHandler(), SLOT_URANIUM, SLOT_X, SLOT_Y));

        this.data = new ContainerData() {
            @Override
            public int m_6413_(int i) {
                return switch (i) {
                    // Computed from the block entity at the moment of each read, so the count
                    // follows the current stock without being stored here.
                    case DATA_URANIUM_COUNT -> be.countUranium();
                    case DATA_FIRING        -> be.isFiring()    ? 1 : 0;
                    case DATA_WARMING_UP    -> be.isWarmingUp() ? 1 : 0;
                    default                 -> 0;
                };
            }
            // Ignoring writes keeps the block entity the only source of these values.
            @Override public void m_8050_(int i, int v) { /* server-side read-only */ }
            @Override public int  m_6499_() { return DATA_COUNT; }
        };
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Client-side constructor ───────────────────────────────────────────────
    public ThrusterUraniumMenu(int windowId, Inventory playerInv,
                                FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.THRUSTER_URANIUM_MENU.get(), windowId);
        BlockPos pos = buf.m_130135_();
        Level lvl = playerInv.f_35978_.m_9236_();
        // If the position read from the buffer holds no ShipThrusterBlockEntity, the field is null
        // and the validity check closes the menu.
        this.blockEntity = (lvl.m_7702_(pos) instanceof ShipThrusterBlockEntity be)
            ? be : null;

        // Dummy container with one uranium slot
        SimpleContainer dummy = new SimpleContainer(1);
        // The client copy of the uranium slot rejects every stack for placement, so the client
        // side never places items there itself.
        this.m_38897_(new Slot(dummy, SLOT_URANIUM, SLOT_X, SLOT_Y) {
            @Override
            public boolean m_5857_(@Nonnull ItemStack stack) {
                return false;
            }
        });

        this.data = new SimpleContainerData(DATA_COUNT);
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Shared helper ─────────────────────────────────────────────────────────

    private void addPlayerInventory(Inventory playerInv) {
        // Main rows map player inventory 9..35 to menu slots 1..27, 18 px apart from INV_X and
        // INV_Y; the hotbar loop maps 0..8 to slots 28..36.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(playerInv, c + r * 9 + 9,
                    INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(playerInv, c, INV_X + c * 18, HOTBAR_Y));
    }

    // ── Shift-click ───────────────────────────────────────────────────────────
    // Index layout:  0 = uranium slot, 1..27 = player inv rows, 28..36 = hotbar

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the copy taken before moving, or an empty stack when the source slot is missing,
        // empty, or nothing could move.
        ItemStack result = ItemStack.f_41583_;
        Slot src = this.f_38839_.get(index);
        if (src == null || !src.m_6657_()) return result;
        ItemStack stack = src.m_7993_();
        result = stack.m_41777_();

        // Out of the uranium slot, the stack merges into slots 1..36 in reverse, so the hotbar
        // fills first; from any other slot it tries the uranium slot first.
        if (index == SLOT_URANIUM) {
            // Uranium slot → player inv
            if (!this.m_38903_(stack, 1, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            // Player inv → uranium slot
            if (!this.m_38903_(stack, SLOT_URANIUM, SLOT_URANIUM + 1, false)) {
                // Otherwise move within player inv (rows ↔ hotbar)
                if (index < 28) {
                    // When the uranium slot takes nothing, main rows 1..27 send to the hotbar
                    // 28..36 and hotbar slots send to 1..27; the upper bounds 37 and 28 are
                    // exclusive.
                    if (!this.m_38903_(stack, 28, 37, false))
                        return ItemStack.f_41583_;
                } else {
                    if (!this.m_38903_(stack, 1, 28, false))
                        return ItemStack.f_41583_;
                }
            }
        }

        // A fully moved stack clears the source slot; a partial move keeps the rest and marks the
        // slot changed.
        if (stack.m_41619_()) src.m_5852_(ItemStack.f_41583_);
        else                   src.m_6654_();
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Null when the client lookup found no thruster; otherwise the platform check needs the
        // same block at the position and the player within reach.
        if (blockEntity == null) return false;
        return m_38889_(ContainerLevelAccess.m_39289_(
                player.m_9236_(), blockEntity.m_58899_()),
            player, blockEntity.m_58900_().m_60734_());
    }

    // ── Client-side data accessors ────────────────────────────────────────────

    public int getUraniumCount() { return this.data.m_6413_(DATA_URANIUM_COUNT); }
    /**
     * Flags compare against 1, so the 0 a fresh SimpleContainerData holds reads as false until
     * sync sets it.
     */
    public boolean isFiring()    { return this.data.m_6413_(DATA_FIRING)     == 1; }
    public boolean isWarmingUp() { return this.data.m_6413_(DATA_WARMING_UP) == 1; }
    public ShipThrusterBlockEntity getBlockEntity() { return blockEntity; }
}
