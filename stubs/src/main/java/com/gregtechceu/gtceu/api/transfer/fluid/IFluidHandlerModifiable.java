// Stand-in for GTCEu's IFluidHandlerModifiable: a fluid handler that covers may hand out.
package com.gregtechceu.gtceu.api.transfer.fluid;

import net.minecraftforge.fluids.capability.IFluidHandler;

public interface IFluidHandlerModifiable extends IFluidHandler {
}
