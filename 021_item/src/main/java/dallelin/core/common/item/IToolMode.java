package dallelin.core.common.item;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * An item with modes that the player cycles through.
 */
public interface IToolMode
{
	/**
	 * Adds the line telling how to change the mode to a tooltip: the given lang key, or the
	 * default one when it is null.
	 */
	BiConsumer<List<Component>, String> ADD_CHANGE_INSTRUCTIONS = (tooltip, key) ->
		tooltip.add(Component.m_237115_(key != null ? key : "info.dallelincore.mode.change"));

	/** Moves the stack to its next (or, reversed, previous) mode; false when the stack has none. */
	boolean changeMode(Player player, ItemStack stack, boolean reverse);
}
