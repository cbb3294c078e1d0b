package dallelin.endertanks.common.misc;

import javax.annotation.Nullable;

import com.google.common.base.Strings;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Messages to players, shown above the hotbar.
 */
public class TankInfoHelper
{
	public static void sendInfo(Player player, Component message) { player.m_5661_(message, true); }

	public static void sendError(Player player, String key) { sendInfo(player, Component.m_237115_(key).m_130940_(ChatFormatting.RED)); }

	/**
	 * Why a bucket could not be linked to a tank: 1 someone else's personal tank, 2 a tank in
	 * error, 3 another team's tank.
	 */
	public static void sendLinkError(Player player, int reason)
	{
		switch (reason)
		{
			case 1: sendError(player, "endertanks.link.error.private"); break;
			case 2: sendError(player, "endertanks.link.error.tank"); break;
			case 3: sendError(player, "endertanks.link.error.team"); break;
			default: sendError(player, "endertanks.link.error");
		}
	}

	/**
	 * The code and contents of the tank of ownerID and code; with showOwner, also who owns it.
	 */
	public static void sendTankInfo(Player player, String ownerName, String ownerID, String code, boolean showOwner)
	{
		IFluidHandler tank = TankHelper.getTank(player.m_9236_(), ownerID, code).getTankFor(IFluidHandler.class);
		FluidStack fluid = tank.getFluidInTank(0);
		MutableComponent message = Component.m_237115_("info.endertanks.tank.code")
			.m_7220_(Component.m_237113_(" " + code + ": " + fluid.getAmount() + "/" + tank.getTankCapacity(0) + " mB"));
		if (!fluid.isEmpty()) message.m_7220_(Component.m_237113_(" ")).m_7220_(fluid.getDisplayName());
		Component owner = formatTankOwner(ownerName);
		if (showOwner && owner != null) message.m_7220_(Component.m_237113_(" ")).m_7220_(owner);
		sendInfo(player, message);
	}

	/** "Team: name" for a "#name" owner, "Owner: name" for a player; null for a public tank. */
	@Nullable
	public static Component formatTankOwner(String ownerName)
	{
		if (Strings.isNullOrEmpty(ownerName)) return null;
		if (ownerName.startsWith("#")) return Component.m_237110_("info.endertanks.tank.team", ownerName.substring(1));
		return Component.m_237110_("info.endertanks.tank.owner", ownerName);
	}
}
