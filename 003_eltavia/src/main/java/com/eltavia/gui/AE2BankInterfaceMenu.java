/*
 * Server and client menu for the bank interface. It carries the block entity's ten-int data block
 * to the client as pairs of 16-bit data slots and decodes it for the screen. On the server the
 * block entity passes in its live data; on the client an empty container is filled as the slot
 * updates arrive.
 */
package com.eltavia.gui;

import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;
import com.eltavia.registry.EltaViaMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public class AE2BankInterfaceMenu extends AbstractContainerMenu {
    private final AE2BankInterfaceBlockEntity blockEntity;
    private final ContainerData data;

    public AE2BankInterfaceMenu(int id, Inventory inv, AE2BankInterfaceBlockEntity be, ContainerData data) {
        super(EltaViaMenuTypes.AE2_BANK_INTERFACE_MENU.get(), id);
        this.blockEntity = be;
        this.data = data;
        // The game syncs each data slot to the client as a 16-bit short, so every int of data
        // travels as two slots, low half first, and is put back together on the client.
        for (int i = 0; i < data.m_6499_() * 2; i++) {
            // For example, i = 3 gives index 1 and shift 16, which is the high half of int 1.
            int index = i / 2, shift = i % 2 * 16;
            this.m_38895_(new DataSlot() {
                @Override public int m_6501_() { return data.m_6413_(index) >>> shift & 0xFFFF; }
                // Clears only the target half and then ors in the new 16 bits, so both halves of
                // the int can arrive in either order.
                @Override public void m_6422_(int value) { data.m_8050_(index, data.m_6413_(index) & ~(0xFFFF << shift) | (value & 0xFFFF) << shift); }
            });
        }
    }

    public AE2BankInterfaceMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // Client constructor: finds the block entity at the position read from buf, and starts
        // with ten zeroed ints that the data slot sync then fills.
        this(id, inv, (AE2BankInterfaceBlockEntity) inv.f_35978_.m_9236_().m_7702_(buf.m_130135_()), new SimpleContainerData(10));
    }

    public AE2BankInterfaceBlockEntity getBlockEntity() { return blockEntity; }
    /**
     * The low word is masked so that its sign bit is not extended over the high word.
     */
    public long getBalance() { return ((long) data.m_6413_(1) << 32) | ((long) data.m_6413_(0) & 0xffffffffL); }
    public int getCurrency() { return data.m_6413_(2); }
    public int getBindingMode() { return data.m_6413_(3); }
    public boolean depositsEnabled() { return data.m_6413_(6) != 0; }
    public boolean withdrawalsEnabled() { return data.m_6413_(7) != 0; }
    public long getVisibleAmount() { return ((long) data.m_6413_(9) << 32) | ((long) data.m_6413_(8) & 0xffffffffL); }

    /**
     * Delegates to the static validity helper using the block entity's position and its block
     * type.
     */
    @Override public boolean m_6875_(Player player) { return AbstractContainerMenu.m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), blockEntity.m_58899_()), player, blockEntity.m_58900_().m_60734_()); }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
