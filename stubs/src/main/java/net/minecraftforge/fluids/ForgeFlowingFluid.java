// Stand-in for Forge's ForgeFlowingFluid: a mod's own fluid. Only its source form is made here (Source, no settings):
// it is held in tanks and items and has no block of its own, as fluids do not flow on this host.
package net.minecraftforge.fluids;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public abstract class ForgeFlowingFluid extends Fluid {
    @Override
    protected BlockState m_5804_(FluidState state) {
        return Blocks.f_50016_.m_49966_();
    }

    public static class Source extends ForgeFlowingFluid {
        @Override
        public boolean m_7444_(FluidState state) {
            return true;
        }
    }
}
