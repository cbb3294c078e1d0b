// Stand-in for Sophisticated Core's IStorageFluidHandler: a storage's tank, filled with fluid of a tag.
package net.p3pp3rf1y.sophisticatedcore.api;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.capability.IFluidHandler;

public interface IStorageFluidHandler {
    /** How much of maxFill (of fluid, counted as fluidTag) went (or would go) in. */
    int fill(TagKey<Fluid> fluidTag, int maxFill, Fluid fluid, IFluidHandler.FluidAction action);
}
