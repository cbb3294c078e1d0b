/*
 * Each call looks the shared tank up again from the stack's owner and code, so every stack with
 * the same owner and code sees the same fluid, and a relinked stack reaches its new tank at once.
 * The object is both the capability provider attached to the stack and the handler it provides.
 * Reads always use the tank's slot 0, whatever slot the caller asks for.
 */
package dallelin.endertanks.common.item;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.server.ServerLifecycleHooks;

import dallelin.endertanks.common.misc.StackHelper;
import dallelin.endertanks.common.misc.TankHelper;

/**
 * The fluid handler of a linked stack: it holds nothing itself and passes every call to the
 * shared tank the stack is linked to. Without a running server, or off the server thread, it is empty.
 */
public class EnderFluidHandlerItemStack implements IFluidHandlerItem, ICapabilityProvider
{
	private final ItemStack container;
	/**
	 * One holder, made once and reused, so each capability query returns the same LazyOptional for
	 * this handler.
	 */
	private final LazyOptional<IFluidHandlerItem> holder = LazyOptional.of(() -> this);

	public EnderFluidHandlerItemStack(ItemStack container) { this.container = container; }

	@Nullable
	private IFluidHandler getTank()
	{
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// With no server (for example on a client) or from another thread, getTank gives null,
		// which each method below turns into empty, zero or false.
		if (server == null || !server.m_18695_()) return null;
		// TankHelper.getTank creates a tank when this owner and code have none yet, so merely
		// querying a stack can add an entry to the saved data.
		return TankHelper.getTank(server, StackHelper.getOwnerID(container), StackHelper.getCode(container)).getTankFor(IFluidHandler.class);
	}

	@Override
	public @Nonnull ItemStack getContainer() { return container; }

	@Override
	public int getTanks() { return 1; }

	@Override
	public @Nonnull FluidStack getFluidInTank(int tank)
	{
		IFluidHandler handler = getTank();
		return handler == null ? FluidStack.EMPTY : handler.getFluidInTank(0);
	}

	@Override
	public int getTankCapacity(int tank)
	{
		IFluidHandler handler = getTank();
		return handler == null ? 0 : handler.getTankCapacity(0);
	}

	@Override
	public boolean isFluidValid(int tank, @Nonnull FluidStack stack)
	{
		IFluidHandler handler = getTank();
		return handler != null && handler.isFluidValid(0, stack);
	}

	@Override
	public int fill(FluidStack resource, FluidAction action)
	{
		IFluidHandler handler = getTank();
		return handler == null ? 0 : handler.fill(resource, action);
	}

	@Override
	public @Nonnull FluidStack drain(FluidStack resource, FluidAction action)
	{
		IFluidHandler handler = getTank();
		return handler == null ? FluidStack.EMPTY : handler.drain(resource, action);
	}

	@Override
	public @Nonnull FluidStack drain(int maxDrain, FluidAction action)
	{
		IFluidHandler handler = getTank();
		return handler == null ? FluidStack.EMPTY : handler.drain(maxDrain, action);
	}

	@Override
	public @Nonnull <T> LazyOptional<T> getCapability(@Nonnull Capability<T> capability, @Nullable Direction side)
	{
		// Answers only the item fluid handler capability; any other capability gets an empty
		// result.
		return ForgeCapabilities.FLUID_HANDLER_ITEM.orEmpty(capability, holder);
	}
}
