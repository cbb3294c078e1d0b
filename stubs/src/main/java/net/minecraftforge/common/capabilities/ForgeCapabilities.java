// Stand-in for Forge's ForgeCapabilities: the built-in item, fluid and energy capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = builtIn(IEnergyStorage.class);
    public static final Capability<IFluidHandler> FLUID_HANDLER = builtIn(IFluidHandler.class);
    public static final Capability<IFluidHandlerItem> FLUID_HANDLER_ITEM = builtIn(IFluidHandlerItem.class);
    public static final Capability<IItemHandler> ITEM_HANDLER = builtIn(IItemHandler.class);

    private static <T> Capability<T> builtIn(Class<T> type) {
        return CapabilityManager.INSTANCE.get(type.getName(), true);
    }
}
