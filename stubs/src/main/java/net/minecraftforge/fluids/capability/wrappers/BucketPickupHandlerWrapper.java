// Stand-in for Forge's BucketPickupHandlerWrapper: an IFluidHandler that drains a source block of a BucketPickup one bucket at a time.
package net.minecraftforge.fluids.capability.wrappers;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Drains one bucket from a source fluid block and never fills.
 */
public class BucketPickupHandlerWrapper implements IFluidHandler {
    protected final BucketPickup bucketPickupHandler;
    protected final Level world;
    protected final BlockPos blockPos;

    public BucketPickupHandlerWrapper(BucketPickup bucketPickupHandler, Level world, BlockPos blockPos) {
        this.bucketPickupHandler = bucketPickupHandler;
        this.world = world;
        this.blockPos = blockPos;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        FluidState state = world.m_6425_(blockPos);
        return state.m_76170_() && !state.m_76178_() ? new FluidStack(state.m_76152_(), 1000) : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return 1000;
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        return true;
    }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        return 0;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        FluidStack there = getFluidInTank(0);
        return !there.isEmpty() && there.isFluidEqual(resource) ? drain(resource.getAmount(), action) : FluidStack.EMPTY;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack there = getFluidInTank(0);
        if (there.isEmpty() || maxDrain < 1000) return FluidStack.EMPTY;
        if (action.execute()) {
            ItemStack picked = bucketPickupHandler.m_142598_(world, blockPos, world.m_8055_(blockPos));
            if (picked.m_41619_()) return FluidStack.EMPTY;
        }
        // After a real pickup this returns the fluid read beforehand and accepts any non-empty
        // picked stack, while Forge returns the picked BucketItem's fluid and fails otherwise.
        return there;
    }
}
