// Stand-in for Forge's IFluidBlock: a block that holds a fluid that can be drained from or placed into the world.
package net.minecraftforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.capability.IFluidHandler;

public interface IFluidBlock {
    Fluid getFluid();

    int place(Level level, BlockPos pos, FluidStack fluidStack, IFluidHandler.FluidAction action);

    FluidStack drain(Level level, BlockPos pos, IFluidHandler.FluidAction action);

    boolean canDrain(Level level, BlockPos pos);
}
