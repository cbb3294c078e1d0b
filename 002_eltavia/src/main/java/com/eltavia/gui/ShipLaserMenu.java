/*
 * Links the 54-slot item handler of a ShipLaserBlockEntity with the player's 36 inventory slots,
 * and carries block counts, energy and status to the client. The server constructor exposes live
 * block-entity values through a ContainerData that splits each number into 16-bit halves and maps
 * the status string to a small code. The client constructor reads a BlockPos from the buffer,
 * looks up the block entity in the player's level, and backs the same seven indices with
 * SimpleContainerData, which the getters reassemble. Both constructors add slots in the same order
 * (laser, then main inventory, then hotbar), so indices match for syncing and shift-click.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.ShipLaserBlockEntity;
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container menu for ShipLaserBlockEntity — also handles client-side data sync.
 *
 * Layout (slots):
 *   0–53   : Laser inventory (6 rows × 9)
 *   54–80  : Player main inventory (3 rows × 9)
 *   81–89  : Player hotbar
 *
 * ContainerData (synced from server, 7 shorts):
 *   0  totalBlocks (lo)
 *   1  totalBlocks (hi)
 *   2  processedBlocks (lo)
 *   3  processedBlocks (hi)
 *   4  energyBuffer (lo)
 *   5  energyBuffer (hi)
 *   6  statusCode  (status string mapped to int)
 */
public class ShipLaserMenu extends AbstractContainerMenu {

    // ── Slot counts ───────────────────────────────────────────────────────
    private static final int LASER_ROWS      = 6;
    private static final int LASER_COLS      = 9;
    /**
     * Slots below this index belong to the laser, and m_7648_ uses it as the boundary.
     */
    private static final int LASER_SLOTS     = LASER_ROWS * LASER_COLS;  // 54

    // ── GUI pixel geometry ────────────────────────────────────────────────
    public static final int GUI_W     = 176;
    /**
     * The six laser rows occupy y 18 to 108. The main inventory starts at 178, and the hotbar at
     * 236 sits 4 px below the third main row (178 + 3 × 18 = 232).
     */
    public static final int GUI_H     = 258;
    public static final int INV_X     = 8;
    public static final int LASER_SLOT_Y = 18; // laser inventory top y
    public static final int PLAYER_INV_Y = 178;
    public static final int HOTBAR_Y  = 236;

    // ── ContainerData indices ─────────────────────────────────────────────
    public static final int DATA_TOTAL_LO    = 0;
    public static final int DATA_TOTAL_HI    = 1;
    public static final int DATA_PROC_LO     = 2;
    public static final int DATA_PROC_HI     = 3;
    public static final int DATA_ENERGY_LO   = 4;
    public static final int DATA_ENERGY_HI   = 5;
    public static final int DATA_STATUS      = 6;
    public static final int DATA_COUNT       = 7;

    // ── Fields ────────────────────────────────────────────────────────────
    @Nullable private final ShipLaserBlockEntity blockEntity;
    /**
     * On the server, every read computes a fresh value from the block entity. On the client, the
     * values are whatever sync has written into SimpleContainerData.
     */
    private final ContainerData data;

    // ── Server-side constructor ───────────────────────────────────────────
    public ShipLaserMenu(int windowId, Inventory playerInv, ShipLaserBlockEntity be) {
        super(EltaViaMenuTypes.SHIP_LASER_MENU.get(), windowId);
        this.blockEntity = be;

        // Laser inventory slots
        for (int row = 0; row < LASER_ROWS; row++) {
            for (int col = 0; col < LASER_COLS; col++) {
                // The handler slot follows row-major order: row 2, col 3 gives slot 21, drawn at x
                // = 8 + 3 × 18 = 62 and y = 18 + 2 × 18 = 54.
                int slot = col + row * LASER_COLS;
                this.m_38897_(new SlotItemHandler(
                        be.getInventory(), slot,
                        INV_X + col * 18,
                        LASER_SLOT_Y + row * 18));
            }
        }

        // Live container data
        this.data = new ContainerData() {
            // All four block-entity values are read on every call, although only the one selected
            // by the index is returned.
            @Override public int m_6413_(int index) {
                int total = be.getTotalBlocks();
                int proc  = be.getProcessedBlocks();
                long eu   = be.getEnergyBuffer();
                int status = statusCode(be.getStatus());
                return switch (index) {
                    case DATA_TOTAL_LO  -> total & 0xFFFF;
                    // The value is split into 16-bit halves: 70000 (0x11170) gives lo 4464
                    // (0x1170) and hi 1. Only the low 32 bits of the long energy buffer are
                    // carried.
                    case DATA_TOTAL_HI  -> (total >> 16) & 0xFFFF;
                    case DATA_PROC_LO   -> proc & 0xFFFF;
                    case DATA_PROC_HI   -> (proc >> 16) & 0xFFFF;
                    case DATA_ENERGY_LO -> (int)(eu & 0xFFFF);
                    case DATA_ENERGY_HI -> (int)((eu >> 16) & 0xFFFF);
                    case DATA_STATUS    -> status;
                    default -> 0;
                };
            }
            // Writes are ignored; reads always come from the block entity.
            @Override public void m_8050_(int index, int value) {}
            @Override public int m_6499_() { return DATA_COUNT; }
        };
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Client-side constructor ───────────────────────────────────────────
    public ShipLaserMenu(int windowId, Inventory playerInv, FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.SHIP_LASER_MENU.get(), windowId);
        BlockPos pos = buf.m_130135_();
        BlockEntity raw = playerInv.f_35978_.m_9236_().m_7702_(pos);
        // This is null when the position holds no ShipLaserBlockEntity.
        ShipLaserBlockEntity be = (raw instanceof ShipLaserBlockEntity sle) ? sle : null;
        this.blockEntity = be;

        // When the lookup fails, 54 placeholder slots at -999 stand in for the laser inventory, so
        // player slots still start at index 54 on both sides.
        if (be != null) {
            for (int row = 0; row < LASER_ROWS; row++) {
                for (int col = 0; col < LASER_COLS; col++) {
                    int slot = col + row * LASER_COLS;
                    this.m_38897_(new SlotItemHandler(
                            be.getInventory(), slot,
                            INV_X + col * 18,
                            LASER_SLOT_Y + row * 18));
                }
            }
        } else {
            // Placeholder dead slots
            for (int i = 0; i < LASER_SLOTS; i++)
                this.m_38897_(new Slot(playerInv, 0, -999, -999));
        }

        // These values start at zero, so the getters report 0 and "Idle" until the first sync
        // arrives.
        this.data = new SimpleContainerData(DATA_COUNT);
        this.m_38884_(this.data);

        addPlayerInventory(playerInv);
    }

    // ── Status ↔ int ──────────────────────────────────────────────────────
    private static int statusCode(String s) {
        // Unknown strings map to 0, which getStatusString shows as "Idle". Codes here must stay in
        // step with that method.
        return switch (s) {
            case "active"           -> 1;
            case "paused_inventory" -> 2;
            case "paused_fluid"     -> 3;
            case "complete"         -> 4;
            default                 -> 0;
        };
    }

    // ── Player inventory ──────────────────────────────────────────────────
    private void addPlayerInventory(Inventory playerInv) {
        // 3 rows main inventory
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInv,
                        col + row * 9 + 9,
                        INV_X + col * 18,
                        PLAYER_INV_Y + row * 18));
        // Hotbar
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInv, col, INV_X + col * 18, HOTBAR_Y));
    }

    // ── Quick move (shift-click) ──────────────────────────────────────────
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // An empty or missing slot yields the empty stack without moving anything.
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy  = stack.m_41777_();

        int laserEnd = LASER_SLOTS;         // 0–53
        int playerStart = LASER_SLOTS;      // 54
        // This is the full slot count, 90 once the player slots are added.
        int playerEnd   = this.f_38839_.size(); // 54–89

        // Laser slots move into the player range and player slots into the laser range. If
        // m_38903_ reports no move, the empty stack is returned.
        if (index < laserEnd) {
            // From laser → player inventory
            if (!this.m_38903_(stack, playerStart, playerEnd, false))
                return ItemStack.f_41583_;
        } else {
            // From player → laser inventory
            if (!this.m_38903_(stack, 0, laserEnd, false))
                return ItemStack.f_41583_;
        }

        // The source slot is cleared once its stack is used up. The returned copy reflects the
        // stack as it was before the move.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A client menu whose block-entity lookup failed always reports false.
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
                ContainerLevelAccess.m_39289_(player.m_9236_(), blockEntity.m_58899_()),
                player,
                blockEntity.m_58900_().m_60734_());
    }

    // ── Getters for GUI rendering ─────────────────────────────────────────
    public int getTotalBlocks() {
        // The halves are rejoined with hi << 16 | lo: hi 1 and lo 4464 give 70000. The mask keeps
        // only 16 bits of the low half.
        return (data.m_6413_(DATA_TOTAL_HI) << 16) | (data.m_6413_(DATA_TOTAL_LO) & 0xFFFF);
    }

    public int getProcessedBlocks() {
        return (data.m_6413_(DATA_PROC_HI) << 16) | (data.m_6413_(DATA_PROC_LO) & 0xFFFF);
    }

    public long getEnergyBuffer() {
        // The high half is widened to long before shifting, and the low half is masked with a long
        // constant.
        return ((long)data.m_6413_(DATA_ENERGY_HI) << 16) | (data.m_6413_(DATA_ENERGY_LO) & 0xFFFFL);
    }

    public int getStatusCode() { return data.m_6413_(DATA_STATUS); }

    public String getStatusString() {
        return switch (getStatusCode()) {
            case 1 -> "Active";
            // The § prefixes are Minecraft formatting codes: §c for red and §a for green.
            case 2 -> "§cInventory Full";
            case 3 -> "§cTank Full";
            case 4 -> "§aComplete";
            default -> "Idle";
        };
    }

    public int getProgressPercent() {
        int total = getTotalBlocks();
        if (total == 0) return 0;
        // This uses double math, so processed × 100 cannot overflow an int. For example, 35000 of
        // 70000 gives 50. A zero total returns 0 above, before any division.
        return (int)((getProcessedBlocks() * 100.0) / total);
    }
}
