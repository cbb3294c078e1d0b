// Stand-in for Botarium's ForgeItemFluidContainer: a Botarium item container seen as Forge's item fluid handler.
package earth.terrarium.botarium.forge.fluid;

import earth.terrarium.botarium.common.fluid.base.ItemFluidContainer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;

public class ForgeItemFluidContainer implements IFluidHandlerItem, ICapabilityProvider {
    private final ItemFluidContainer container;
    private final ItemStack stack;
    private final LazyOptional<IFluidHandlerItem> self = LazyOptional.of(() -> this);

    public ForgeItemFluidContainer(ItemFluidContainer container, ItemStack stack) {
        this.container = container;
        this.stack = stack;
    }

    @Override public ItemStack getContainer() { return stack; }
    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int tank) { return container.getFluid(); }
    @Override public int getTankCapacity(int tank) { return container.getCapacity(); }
    @Override public boolean isFluidValid(int tank, FluidStack fluid) { return true; }
    @Override public int fill(FluidStack resource, FluidAction action) { return container.insertFluid(resource, action.simulate()); }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        return container.getFluid().isFluidEqual(resource) ? container.extractFluid(resource.getAmount(), action.simulate()) : FluidStack.EMPTY;
    }

    @Override public FluidStack drain(int maxDrain, FluidAction action) { return container.extractFluid(maxDrain, action.simulate()); }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return ForgeCapabilities.FLUID_HANDLER_ITEM.orEmpty(cap, self);
    }
}
