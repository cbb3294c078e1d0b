// Stand-in for Sophisticated Backpacks' PlayerInventoryProvider: finds the backpacks in a player's inventory (main,
// armor, offhand, in that order).
package net.p3pp3rf1y.sophisticatedbackpacks.util;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public final class PlayerInventoryProvider {
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();

    private PlayerInventoryProvider() {
    }

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    /** Hands each backpack to the consumer until it answers true. */
    public void runOnBackpacks(Player player, BackpackInventorySlotConsumer consumer) {
        Inventory inventory = player.m_150109_();
        // Only the three vanilla compartments are walked here; the library's provider also walks
        // inventory handlers that compat modules register, such as Curios slots.
        List<String> names = List.of("main", "armor", "offhand");
        List<NonNullList<ItemStack>> compartments = List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_);
        for (int c = 0; c < compartments.size(); c++) {
            NonNullList<ItemStack> stacks = compartments.get(c);
            for (int slot = 0; slot < stacks.size(); slot++) {
                ItemStack stack = stacks.get(slot);
                if (stack.m_41720_() instanceof BackpackItem && consumer.accept(stack, names.get(c), "", slot)) return;
            }
        }
    }

    @FunctionalInterface
    public interface BackpackInventorySlotConsumer {
        boolean accept(ItemStack backpack, String inventoryHandlerName, String identifier, int slot);
    }
}
