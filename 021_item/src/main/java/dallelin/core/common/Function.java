package dallelin.core.common;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Team;

public class Function
{
	/** The name of the player's scoreboard team, or null without one. */
	@Nullable
	public static String getPlayerTeamID(Player player)
	{
		Team team = player.m_5647_();
		return team == null ? null : team.m_5758_();
	}

	/** Puts the stack into the player's inventory; what does not fit is dropped at the player. */
	public static void giveItem(Player player, ItemStack stack)
	{
		player.m_150109_().m_36054_(stack);
		if (!stack.m_41619_()) player.m_36176_(stack, false);
	}
}
