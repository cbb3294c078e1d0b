// Stand-in for Minecraft's ChestMenu: a chest-like grid of rows of nine slots over a container, plus the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * This stub has no four-row or five-row factories and no getter for the container, unlike
 * Minecraft's ChestMenu.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    /**
     * Minecraft's constructor checks that the container holds at least rows times nine slots, but
     * this stub skips that check.
     */
    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        container.m_5856_(playerInventory.f_35978_);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        int offset = (rows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + offset));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 161 + offset));
        }
    }

    /** oneRow(int, Inventory) */
    public static ChestMenu m_39234_(int id, Inventory inventory) {
        return new ChestMenu(MenuType.f_39957_, id, inventory, new SimpleContainer(9), 1);
    }

    /** twoRows(int, Inventory) */
    public static ChestMenu m_39243_(int id, Inventory inventory) {
        return new ChestMenu(MenuType.f_39958_, id, inventory, new SimpleContainer(18), 2);
    }

    /** threeRows(int, Inventory) */
    public static ChestMenu m_39255_(int id, Inventory inventory) {
        return new ChestMenu(MenuType.f_39959_, id, inventory, new SimpleContainer(27), 3);
    }

    /** sixRows(int, Inventory) */
    public static ChestMenu m_39258_(int id, Inventory inventory) {
        return new ChestMenu(MenuType.f_39962_, id, inventory, new SimpleContainer(54), 6);
    }

    /** threeRows(int, Inventory, Container) */
    public static ChestMenu m_39237_(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.f_39959_, id, inventory, container, 3);
    }

    /** sixRows(int, Inventory, Container) */
    public static ChestMenu m_39246_(int id, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.f_39962_, id, inventory, container, 6);
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            int chestSlots = containerRows * 9;
            if (index < chestSlots) {
                if (!m_38903_(stack, chestSlots, f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (!m_38903_(stack, 0, chestSlots, false)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return copy;
    }

    /** getRowCount() */
    public int m_39265_() {
        return containerRows;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
