/*
 * Container menu that pairs one ammo slot from the turret block entity with the 36 player
 * inventory slots and carries a single energy value to the client. The server constructor wraps
 * the block entity in a data view that reads its energy live. The client constructor reads the
 * block position from the open buffer, looks the block entity up in the client level, and holds
 * the data in a plain store that sync fills. Both sides must add slots in the same order, with the
 * ammo slot at index 0 and the player slots at 1–36. Shift-click moves stacks between those two
 * ranges.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.AmmoTurretBlockEntity;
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
import net.minecraftforge.items.SlotItemHandler;

/**
 * Container menu for the ammo turret GUI: a single ammo slot plus the
 * player inventory.
 *
 * Data slots (ContainerData):
 *   0 = EU energy % (0–1000; display as 0.0%–100.0% = value/10)
 */
public class TurretAmmoMenu extends AbstractContainerMenu {

    public static final int GUI_W = 176;
    public static final int GUI_H = 156;

    /**
     * INV_X is the ammo slot's x position, and the screen draws the slot background at the same
     * 80, 26.
     */
    public static final int INV_X       = 80;
    public static final int AMMO_SLOT_Y = 26;

    public static final int PLAYER_INV_Y = 76;
    /**
     * The three inventory rows end at 76 + 3 × 18 = 130, leaving a four-pixel gap before the
     * hotbar at 134.
     */
    public static final int HOTBAR_Y     = 134;

    public static final int DATA_ENERGY = 0;
    /**
     * DATA_COUNT is the number of synced values, and only DATA_ENERGY exists.
     */
    public static final int DATA_COUNT  = 1;

    /**
     * Null only on the client, when no turret block entity is found at the sent position.
     */
    @Nullable
    private final AmmoTurretBlockEntity blockEntity;
    private final ContainerData         data;

    // Server constructor
    public TurretAmmoMenu(int windowId, Inventory inv, AmmoTurretBlockEntity be) {
        super(EltaViaMenuTypes.TURRET_AMMO_MENU.get(), windowId);
        this.blockEntity = be;

        // The getter reads the block entity on every call, so each sync sends current energy, and
        // any index other than 0 yields 0.
        this.data = new ContainerData() {
            @Override public int m_6413_(int idx) {
                return idx == DATA_ENERGY ? be.getEnergyPercent() : 0;
            }
            // Writes are ignored because on the server the value comes only from the block entity.
            @Override public void m_8050_(int idx, int val) {}
            @Override public int m_6499_() { return DATA_COUNT; }
        };
        // Registering the data here makes it sync to the client copy created in the other
        // constructor.
        m_38884_(this.data);

        // Single ammo slot (IItemHandler slot 0)
        m_38897_(new SlotItemHandler(be.getInventory(), 0, INV_X, AMMO_SLOT_Y));

        addPlayerInventory(inv);
    }

    // Client constructor
    public TurretAmmoMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        super(EltaViaMenuTypes.TURRET_AMMO_MENU.get(), windowId);
        // The position has to be the first thing read, matching what the server wrote when it
        // opened the menu.
        BlockPos pos = buf.m_130135_();
        AmmoTurretBlockEntity be =
            inv.f_35978_.m_9236_().m_7702_(pos) instanceof AmmoTurretBlockEntity b ? b : null;
        this.blockEntity = be;
        // The values stay zero until the first sync arrives from the server's data.
        this.data = new SimpleContainerData(DATA_COUNT);
        m_38884_(this.data);

        if (be != null) {
            m_38897_(new SlotItemHandler(be.getInventory(), 0, INV_X, AMMO_SLOT_Y));
        } else {
            // Placeholder off-screen slot keeps the slot indices stable
            m_38897_(new Slot(inv, 0, -999, -999));
        }
        addPlayerInventory(inv);
    }

    public int getEnergyPercent() { return data.m_6413_(DATA_ENERGY); }

    private void addPlayerInventory(Inventory inv) {
        // Inventory indices 9–35 are the main rows and 0–8 the hotbar, laid out on an 18-pixel
        // grid starting at x = 8.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + row * 9 + 9,
                    8 + col * 18, PLAYER_INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(inv, col, 8 + col * 18, HOTBAR_Y));
    }

    // Menu slot index ranges
    private static final int AMMO_SLOT_END    = 1;
    private static final int PLAYER_INV_START = AMMO_SLOT_END;
    /**
     * Player slots span menu indices 1 up to 37 exclusive, with the end exclusive as the merge
     * call expects.
     */
    private static final int PLAYER_INV_END   = AMMO_SLOT_END + 36;

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy  = stack.m_41777_();

        // The ammo slot (index 0) merges into the player range, and any player slot merges into
        // slot 0 only.
        if (index < AMMO_SLOT_END) {
            if (!m_38903_(stack, PLAYER_INV_START, PLAYER_INV_END, false))
                return ItemStack.f_41583_;
        } else {
            if (!m_38903_(stack, 0, AMMO_SLOT_END, false))
                return ItemStack.f_41583_;
        }

        // An emptied source slot is cleared explicitly, and otherwise it is marked changed so the
        // remaining count syncs.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else                 slot.m_6654_();
        // Returning the pre-move copy signals that something moved, and an empty return ends
        // repeated shift-click transfers.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // When the client lookup fails there is nothing to check against, so the menu reports
        // itself as no longer valid.
        if (blockEntity == null) return false;
        return AbstractContainerMenu.m_38889_(
            ContainerLevelAccess.m_39289_(player.m_9236_(), blockEntity.m_58899_()),
            player, blockEntity.m_58900_().m_60734_());
    }
}
