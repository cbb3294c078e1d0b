package dallelin.endertanks.common.tileentity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import dallelin.core.common.Function;
import dallelin.endertanks.Roster;
import dallelin.endertanks.common.misc.StackHelper;

/**
 * An ender tank block: its link (code and owner) to a shared tank. The owner is empty for a
 * public tank, "#" and a team name for a team tank, or a player's UUID.
 */
public class TileEntityEnderTank extends BlockEntity
{
	private String code = StackHelper.DEFAULT_CODE;
	private String owner = "";

	public TileEntityEnderTank(BlockPos pos, BlockState state)
	{
		super(Roster.Tiles.ENDERTANK.get(), pos, state);
	}

	public String getCode() { return code; }

	public String getOwnerID() { return owner; }

	public boolean isTeam() { return owner.startsWith("#"); }

	/** A team tank whose team no longer exists on the scoreboard cannot be reached. */
	public boolean hasError()
	{
		return isTeam() && f_58857_ != null && f_58857_.m_6188_().m_83489_(owner.substring(1)) == null;
	}

	/** Public tanks link for anyone, team tanks for team members, personal tanks for their owner. */
	public boolean canLink(Player player)
	{
		if (owner.isEmpty()) return true;
		if (isTeam()) return owner.substring(1).equals(Function.getPlayerTeamID(player));
		return owner.equals(player.m_20148_().toString());
	}

	@Override
	public void m_142466_(CompoundTag tag)
	{
		super.m_142466_(tag);
		if (tag.m_128441_("code")) code = tag.m_128461_("code");
		owner = tag.m_128461_("owner");
	}

	@Override
	protected void m_183515_(CompoundTag tag)
	{
		super.m_183515_(tag);
		tag.m_128359_("code", code);
		tag.m_128359_("owner", owner);
	}
}
