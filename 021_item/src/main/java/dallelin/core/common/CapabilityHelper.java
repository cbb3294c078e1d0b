package dallelin.core.common;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Looks up one capability on the block entity at a position.
 */
public class CapabilityHelper<T>
{
	public static final CapabilityHelper<IFluidHandler> FLUIDS = new CapabilityHelper<>(ForgeCapabilities.FLUID_HANDLER);

	private final Capability<T> capability;

	public CapabilityHelper(Capability<T> capability) { this.capability = capability; }

	/**
	 * The handler on the given side of the block entity at pos, or null when there is no block
	 * entity or it does not offer the capability there.
	 */
	@Nullable
	public T getHandler(Level world, BlockPos pos, @Nullable Direction side)
	{
		BlockEntity tile = world.m_7702_(pos);
		return tile == null ? null : tile.getCapability(capability, side).orElse(null);
	}
}
