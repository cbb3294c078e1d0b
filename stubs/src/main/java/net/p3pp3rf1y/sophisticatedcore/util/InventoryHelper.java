// Stand-in for Sophisticated Core's InventoryHelper: walks item handler slots and puts stacks into handlers.
package net.p3pp3rf1y.sophisticatedcore.util;

import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

public final class InventoryHelper {
    private InventoryHelper() {
    }

    public static void iterate(IItemHandler handler, BiConsumer<Integer, ItemStack> actOn) {
        for (int slot = 0; slot < handler.getSlots(); slot++) actOn.accept(slot, handler.getStackInSlot(slot));
    }

    /** Inserts into the handlers in turn; what none takes is dropped at the player. */
    public static void insertOrDropItem(Player player, ItemStack stack, IItemHandler... handlers) {
        ItemStack rest = stack;
        for (IItemHandler handler : handlers) {
            if (rest.m_41619_()) return;
            rest = ItemHandlerHelper.insertItemStacked(handler, rest, false);
        }
        if (!rest.m_41619_()) player.m_36176_(rest, false);
    }
}
