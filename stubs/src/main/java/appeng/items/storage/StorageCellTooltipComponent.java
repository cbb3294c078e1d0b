// Stand-in for AE2's StorageCellTooltipComponent: the tooltip picture of a cell (its upgrades and some content).
package appeng.items.storage;

import java.util.List;

import appeng.api.stacks.GenericStack;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public record StorageCellTooltipComponent(List<ItemStack> upgrades, List<GenericStack> content, boolean hasMoreContent,
                                          boolean showAmounts) implements TooltipComponent {
}
