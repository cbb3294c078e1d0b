/*
 * Holds the slot layout and synced numbers for a fluid-fed thruster GUI. The server builds it
 * around a live ShipThrusterBlockEntity, and the client builds it from a block position read off
 * the network buffer. On the server a read-only ContainerData computes every value from the block
 * entity on each read; on the client a plain SimpleContainerData holds whatever the menu sync
 * delivers. Slot 0 is the bucket slot, followed by 27 main-inventory slots and 9 hotbar slots.
 * Both constructors add them in that order, so shift-click indices match on both sides.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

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
 * ThrusterFluidMenu — container for the T1 (Rocket Fuel) and T4 (Liquid Star
 * Matter) thruster GUI.
 *
 * Slots:
 *   0  Empty-bucket slot (1 slot)
 *
 * Data slots (synced for fluid bar and fire state):
 *   0  fluidAmount lo-16 bits (mB)
 *   1  fluidAmount hi-16 bits (mB)
 *   2  fluidCapacity lo-16 bits
 *   3  fluidCapacity hi-16 bits
 *   4  tier
 *   5  firing (0/1)
 *   6  warmingUp (0/1)
 */
public class ThrusterFluidMenu extends AbstractContainerMenu {

    // ── GUI pixel layout ──────────────────────────────────────────────────────
    public static final int GUI_W    = 176;
    public static final int GUI_H    = 240;
    public static final int INV_X    = 8;
    public static final int INV_Y    = 158;
    public static final int HOTBAR_Y = 216;

    // Bucket slot position
    public static final int BUCKET_SLOT_X = 79;
    public static final int BUCKET_SLOT_Y = 118;

    // ── Data slot indices ─────────────────────────────────────────────────────
    public static final int DATA_FLUID_AMOUNT_LO = 0;
    /**
     * Fluid amount and capacity each take two entries because container data is synced as 16-bit
     * values, so an int in mB is split into low and high halves; for example, 100000 mB is sent as
     * lo 34464 and hi 1.
     */
    public static final int DATA_FLUID_AMOUNT_HI = 1;
    public static final int DATA_FLUID_CAP_LO    = 2;
    public static final int DATA_FLUID_CAP_HI    = 3;
    public static final int DATA_TIER            = 4;
    public static final int DATA_FIRING          = 5;
    public static final int DATA_WARMING_UP      = 6;
    public static final int DATA_COUNT           = 7;

    private final ShipThrusterBlockEntity blockEntity;
    private final ContainerData           data;

    // ── Server-side constructor ───────────────────────────────────────────────
    public ThrusterFluidMenu(int windowId, Inventory playerInv,
                              ShipThrusterBlockEntity be) {
        super(EltaViaMenuTypes.THRUSTER_FLUID_MENU.get(), windowId);
        this.blockEntity = be;

        // Empty-bucket slot
        this.m_38897_(new SlotItemHandler(be.getBucketHandler(), 0,
            BUCKET_SLOT_X, BUCKET_SLOT_Y));

        // Stateless: each read fetches the tank again, so the reported values follow the block
        // entity without any copy being kept.
        this.data = new ContainerData() {
            @Override
            public int m_6413_(int i) {
                int amt = be.getFluidTank().getFluidAmount();
                int cap = be.getFluidTank().getCapacity();
                return switch (i) {
                    case DATA_FLUID_AMOUNT_LO -> amt & 0xFFFF;
                    case DATA_FLUID_AMOUNT_HI -> (amt >> 16) & 0xFFFF;
                    case DATA_FLUID_CAP_LO    -> cap & 0xFFFF;
                    case DATA_FLUID_CAP_HI    -> (cap >> 16) & 0xFFFF;
                    case DATA_TIER            -> be.getTier();
                    case DATA_FIRING          -> be.isFiring()    ? 1 : 0;
                    case DATA_WARMING_UP      -> be.isWarmingUp() ? 1 : 0;
                    default                   -> 0;
                };
            }
            // Incoming writes are ignored, so the block entity stays the only source of these
            // numbers on the server.
            @Override public void m_8050_(int i, int v) { /* read-only */ }
            @Override public int  m_6499_() { return DATA_COUNT; }
        };
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Client-side constructor ───────────────────────────────────────────────
    public ThrusterFluidMenu(int windowId, Inventory playerInv,
                              FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.THRUSTER_FLUID_MENU.get(), windowId);
        // Reads the block position from the open-menu buffer; if no thruster block entity is
        // loaded there, the field is null and the validity check returns false.
        BlockPos pos = buf.m_130135_();
        Level lvl = playerInv.f_35978_.m_9236_();
        this.blockEntity = (lvl.m_7702_(pos) instanceof ShipThrusterBlockEntity be)
            ? be : null;

        // A local one-slot container keeps slot 0 at the same index and position as the server's
        // bucket slot.
        SimpleContainer dummyBucket = new SimpleContainer(1);
        this.m_38897_(new Slot(dummyBucket, 0, BUCKET_SLOT_X, BUCKET_SLOT_Y));

        this.data = new SimpleContainerData(DATA_COUNT);
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Shared helper ─────────────────────────────────────────────────────────

    private void addPlayerInventory(Inventory playerInv) {
        // Main rows use container index c + r*9 + 9, mapping player inventory 9..35 to menu slots
        // 1..27, spaced 18 px apart.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(playerInv, c + r * 9 + 9,
                    INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(playerInv, c, INV_X + c * 18, HOTBAR_Y));
    }

    // ── Shift-click ───────────────────────────────────────────────────────────
    // Slot 0 = bucket; player inv = 1..36.

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns a copy of the stack as it was before moving, or an empty stack when nothing
        // moved; a missing or empty source slot returns empty at once.
        ItemStack result = ItemStack.f_41583_;
        Slot src = this.f_38839_.get(index);
        if (src == null || !src.m_6657_()) return result;
        ItemStack stack = src.m_7993_();
        result = stack.m_41777_();

        // Out of the bucket slot, the stack merges into slots 1..36 with the reverse flag, so the
        // hotbar end fills first.
        if (index == 0) {
            // Bucket slot → player inv
            if (!this.m_38903_(stack, 1, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else {
            // Player inv → bucket slot
            if (!this.m_38903_(stack, 0, 1, false)) {
                // If the bucket slot takes nothing, main rows 1..27 send to the hotbar 28..36 and
                // hotbar slots send to 1..27; upper bounds are exclusive.
                if (index < 28) {
                    if (!this.m_38903_(stack, 28, 37, false))
                        return ItemStack.f_41583_;
                } else {
                    if (!this.m_38903_(stack, 1, 28, false))
                        return ItemStack.f_41583_;
                }
            }
        }

        // A fully moved stack clears the source slot; a partial move keeps the remainder and only
        // marks the slot changed.
        if (stack.m_41619_()) src.m_5852_(ItemStack.f_41583_);
        else                   src.m_6654_();
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A null block entity closes the menu; otherwise the platform check needs the same block
        // at that position and the player within reach.
        if (blockEntity == null) return false;
        return m_38889_(ContainerLevelAccess.m_39289_(
                player.m_9236_(), blockEntity.m_58899_()),
            player, blockEntity.m_58900_().m_60734_());
    }

    // ── Client-side data accessors ────────────────────────────────────────────

    public int getFluidAmount() {
        // Masking undoes sign extension from the 16-bit sync: a lo of 34464 can arrive as -31072,
        // & 0xFFFF restores 34464, and (1 << 16) | 34464 gives 100000.
        int lo = this.data.m_6413_(DATA_FLUID_AMOUNT_LO) & 0xFFFF;
        int hi = this.data.m_6413_(DATA_FLUID_AMOUNT_HI) & 0xFFFF;
        return (hi << 16) | lo;
    }

    public int getFluidCapacity() {
        int lo = this.data.m_6413_(DATA_FLUID_CAP_LO) & 0xFFFF;
        int hi = this.data.m_6413_(DATA_FLUID_CAP_HI) & 0xFFFF;
        return (hi << 16) | lo;
    }

    public int getTier()            { return this.data.m_6413_(DATA_TIER); }
    public boolean isFiring()       { return this.data.m_6413_(DATA_FIRING) == 1; }
    public boolean isWarmingUp()    { return this.data.m_6413_(DATA_WARMING_UP) == 1; }
    public ShipThrusterBlockEntity getBlockEntity() { return blockEntity; }
}
