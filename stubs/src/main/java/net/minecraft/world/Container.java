// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's Container, this stub does not require implementers to provide isEmpty().
 */
public interface Container extends Clearable {
    /** getContainerSize() */
    int m_6643_();

    /** getItem(int) */
    ItemStack m_8020_(int slot);

    /** removeItem(int, int) */
    ItemStack m_7407_(int slot, int amount);

    /** removeItemNoUpdate(int) */
    ItemStack m_8016_(int slot);

    /** setItem(int, ItemStack) */
    void m_6836_(int slot, ItemStack stack);

    /** getMaxStackSize() */
    default int m_6893_() {
        return 64;
    }

    /** setChanged() */
    void m_6596_();

    /** stillValid(Player) */
    boolean m_6542_(Player player);

    /** startOpen(Player) */
    default void m_5856_(Player player) {
    }

    /** stopOpen(Player) */
    default void m_5785_(Player player) {
    }

    /** canPlaceItem(int, ItemStack) */
    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    /** countItem(Item) */
    default int m_18947_(Item item) {
        int count = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41720_().equals(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
