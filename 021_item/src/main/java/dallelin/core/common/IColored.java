package dallelin.core.common;

import net.minecraft.world.item.ItemStack;

/**
 * Something tinted per tint index, e.g. an item whose layers take colours from its stack.
 */
public interface IColored
{
	int getColorFor(Data data, int index);

	class Data
	{
		public final ItemStack stack;

		public Data(ItemStack stack) { this.stack = stack; }
	}
}
