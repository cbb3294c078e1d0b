package com.eltavia.gui;

import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container menu for the Trading Machine GUI.
 *
 * Layout (GUI-local coords, 310×340):
 *   Row by row, 4×4 (16 slots each):
 *     Currency inventory slots:  X=230, Y=28 + rows*18   (indices  0–15)
 *     Output inventory slots:    X=230, Y=104 + rows*18   (indices 16–31)
 *     Player inventory rows:     X=7,   Y=244 + rows*18   (indices 32–58)
 *     Hotbar slots:              X=7,   Y=302            (indices 59–67)
 *
 * ContainerData fields:
 *   0–1  selectedQuestId  (long split into two ints, low half at 0)
 *   2    hasSufficient    (0 = insufficient, non-zero = sufficient)
 *   3    energyPercent
 *   4    redstoneModeOrdinal (0=default, 1=inverted, 2=pulse)
 *   5    scriptPaused    (0/1)
 *   6    idleState        (0/1)
 */
public class TradingMachineMenu extends AbstractContainerMenu {

    // ── GUI dimension constants ────────────────────────────────────────────

    public static final int GUI_W        = 310;
    public static final int GUI_H        = 340;

    public static final int INV_X        = 7;
    public static final int INV_Y        = 244;
    public static final int HOTBAR_Y     = 302;
    public static final int RIGHT_X      = 230;

    // ── Manual slot index ranges ───────────────────────────────────────────

    public static final int CURRENCY_SLOT_START  = 0;
    public static final int OUTPUT_SLOT_START    = 16;
    /**
     * Slot indices follow the order in which slots are added: currency 0–15, output 16–31, then 27
     * inventory and 9 hotbar slots up to 67. Adding or reordering slots means updating these
     * starts and the transfer ranges.
     */
    public static final int PLAYER_SLOT_START    = 32;

    private final TradingMachineBlockEntity blockEntity;
    private final ContainerData data;

    // ── Constructors ──────────────────────────────────────────────────────

    /** Server-side constructor. */
    public TradingMachineMenu(int windowId, Inventory playerInv,
                              TradingMachineBlockEntity be,
                              ContainerData data) {
        super(EltaViaMenuTypes.TRADING_MACHINE_MENU.get(), windowId);
        this.blockEntity = be;
        this.data = data;

        // Currency slots (indices 0–15): 4 cols × 4 rows
        IItemHandler currency = be.getCurrencyInventory();
        // Slots are added row by row with handler index col + row * 4. Currency handler slot k is
        // therefore menu index k, and output slot k is menu index 16 + k.
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++)
                m_38897_(new SlotItemHandler(currency, col + row * 4,
                        RIGHT_X + col * 18, 28 + row * 18));

        // Output slots (indices 16–31): 4 cols × 4 rows
        IItemHandler output = be.getOutputInventory();
        for (int row = 0; row < 4; row++)
            for (int col = 0; col < 4; col++) {
                int idx = col + row * 4;
                m_38897_(new SlotItemHandler(output, idx,
                        RIGHT_X + col * 18, 104 + row * 18) {
                    // This override returns false for every stack. The transfer code never targets
                    // the output range either.
                    @Override public boolean m_5857_(ItemStack s) { return false; }
                });
            }

        // Player inventory rows (indices 32–58): 3 rows × 9
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInv, col + row * 9 + 9,
                        INV_X + col * 18, INV_Y + row * 18));

        // Player hotbar (indices 59–67)
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));

        // The getters read indices 0–6, so data must hold at least seven values.
        // The game syncs each data slot to the client as a 16-bit short, so every int of data
        // travels as two slots, low half first, and is put back together on the client.
        for (int i = 0; i < data.m_6499_() * 2; i++) {
            int index = i / 2, shift = i % 2 * 16;
            m_38895_(new DataSlot() {
                @Override public int m_6501_() { return data.m_6413_(index) >>> shift & 0xFFFF; }
                @Override public void m_6422_(int value) { data.m_8050_(index, data.m_6413_(index) & ~(0xFFFF << shift) | (value & 0xFFFF) << shift); }
            });
        }
    }

    // ── Item transfer ──────────────────────────────────────────────────────

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click rules: currency and output stacks go to the player range (32 to the end),
        // and player stacks go only to currency (0–15). Returns the pre-move copy when something
        // moved, or the empty stack to stop.
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        // The moves below change stack in place, so the copy keeps the earlier contents for the
        // return value.
        ItemStack copy  = stack.m_41777_();

        if (index < OUTPUT_SLOT_START) {
            // Currency → player
            if (!m_38903_(stack, PLAYER_SLOT_START, f_38839_.size(), false))
                return ItemStack.f_41583_;
        } else if (index < PLAYER_SLOT_START) {
            // Output → player (player can only take)
            if (!m_38903_(stack, PLAYER_SLOT_START, f_38839_.size(), false))
                return ItemStack.f_41583_;
        } else {
            // Player → currency
            if (!m_38903_(stack, CURRENCY_SLOT_START, OUTPUT_SLOT_START, false))
                return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
            ContainerLevelAccess.m_39289_(
                player.m_9236_(), blockEntity.m_58899_()),
            player,
            blockEntity.m_58900_().m_60734_());
    }

    // ── Data accessors ─────────────────────────────────────────────────────

    /** Reconstruct the full selectedQuestId long from two ints. */
    public long getSelectedQuestId() {
        // Masking keeps the low half unsigned. Without it a negative int would sign-extend and set
        // all upper 32 bits. Example: index 0 = -1 and index 1 = 2 give 0x2_FFFFFFFF.
        long lo = data.m_6413_(0) & 0xFFFFFFFFL;
        long hi = (long) data.m_6413_(1) << 32;
        return hi | lo;
    }

    public boolean hasSufficient()              { return data.m_6413_(2) != 0; }
    public int     getEnergyPercent()           { return data.m_6413_(3); }
    public int     getRedstoneModeOrdinal()     { return data.m_6413_(4); }
    public String  getRedstoneModeName() {
        // Unknown values fall back to "default" here, while getRedstoneModeOrdinal still returns
        // the raw number.
        return switch (data.m_6413_(4)) {
            case 1  -> "inverted";
            case 2  -> "pulse";
            default -> "default";
        };
    }
    public boolean isScriptPaused()             { return data.m_6413_(5) != 0; }
    public boolean isIdleState()                { return data.m_6413_(6) != 0; }

    /** One-line status string for the GUI HUD. */
    public String getStatusLine() {
        // Checks run in priority order: no power (zero or negative percent) beats idle, idle beats
        // paused, and paused beats ready. The § codes set the text colour.
        if (getEnergyPercent() <= 0) return "§cNo Power";
        if (isIdleState())           return "§7Idle";
        if (isScriptPaused())        return "§ePaused";
        if (hasSufficient())         return "§aReady";
        return "§eWaiting";
    }

    public TradingMachineBlockEntity getBlockEntity() { return blockEntity; }

    /**
     * Handles GUI button clicks. Button id 1 cycles the redstone mode
     * on the block entity.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        // Only id 1 is handled here, and it returns true after the cycle. Other ids fall through
        // to super.
        if (id == 1 && blockEntity != null) {
            blockEntity.cycleRedstoneMode();
            return true;
        }
        return super.m_6366_(player, id);
    }
}
