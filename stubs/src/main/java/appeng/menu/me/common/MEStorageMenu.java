// Stand-in for AE2's MEStorageMenu: the menu of an ME terminal, opened by one player; it has no slots of its own.
package appeng.menu.me.common;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class MEStorageMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;

    public MEStorageMenu(MenuType<?> menuType, int id, Inventory playerInventory) {
        super(menuType, id);
        this.playerInventory = playerInventory;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    @Override
    public void m_38946_() {
        broadcastChanges();
    }

    /** Sends what changed to the viewing player. */
    public void broadcastChanges() {
        super.m_38946_();
    }

    /** quickMoveStack(Player, int): the terminal has no slots to move from. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /** stillValid(Player) */
    @Override
    public boolean m_6875_(Player player) {
        return player == playerInventory.f_35978_;
    }
}
