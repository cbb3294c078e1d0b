package dallelin.core.common;

import net.minecraft.world.item.CreativeModeTab;

/**
 * An item that puts its own stacks into a creative tab instead of its default stack.
 */
public interface ITabFiller
{
	void fillCreativeTab(CreativeModeTab.Output entries, CreativeModeTab.ItemDisplayParameters context);
}
