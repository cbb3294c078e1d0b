/*
 * The ender tank block: it renders with its block model, since BaseEntityBlock otherwise draws
 * nothing, and gives each placed block a TileEntityEnderTank that holds the block's link to a
 * shared tank.
 */
package dallelin.endertanks.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import dallelin.endertanks.common.tileentity.TileEntityEnderTank;

public class BlockEnderTank extends BaseEntityBlock
{
	public BlockEnderTank(Properties properties) { super(properties); }

	@Override
	public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new TileEntityEnderTank(pos, state); }
}
