package com.eltavia.integration.sophisticatedbackpacks;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Utility class that reads and writes the oxygen tank within an ItemStack via the Forge
 * fluid-handler capability.
 *
 * <p>Ad Astra classes are not referenced; the oxygen fluid is looked up by its registry name.
 */
public final class AdAstraOxygenNBTUtil {

	private AdAstraOxygenNBTUtil() {
	}

	// ── Public API ───────────────────────────────────────────────────────────

	/**
	 * Returns the current oxygen amount in mB stored in {@code stack}, or 0 if the
	 * item cannot provide oxygen.
	 */
	public static long getOxygen(final @Nonnull ItemStack stack) {
		if (stack.m_41619_()) {
			return 0L;
		}
		// The AtomicLong is only a holder that the lambda can write to. It stays 0 when the
		// capability is absent or no tank holds oxygen.
		final AtomicLong result = new AtomicLong(0L);
		stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).ifPresent(cap -> {
			final IFluidHandlerItem handler = cap;
			for (int i = 0; i < handler.getTanks(); ++i) {
				final FluidStack fs = handler.getFluidInTank(i);
				if (! fs.isEmpty() && isOxygen(fs.getFluid())) {
					// Only the first tank that holds oxygen is counted. This return leaves the
					// lambda, not getOxygen.
					result.set(fs.getAmount());
					return;
				}
			}
		});
		return result.get();
	}

	/**
	 * Returns the capacity in mB of the first tank of {@code stack}, or 0 if the item
	 * has no fluid tank.
	 */
	public static long getCapacity(final @Nonnull ItemStack stack) {
		if (stack.m_41619_()) {
			return 0L;
		}
		final AtomicLong result = new AtomicLong(0L);
		stack.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).ifPresent(cap -> {
			final IFluidHandlerItem handler = cap;
			// This reads tank 0's capacity whatever fluid that tank holds, so a first tank holding
			// another fluid still reports a nonzero capacity.
			if (handler.getTanks() > 0) {
				result.set(handler.getTankCapacity(0));
			}
		});
		return result.get();
	}

	/**
	 * Transfers as much oxygen as possible from {@code tank} into {@code suit}.
	 *
	 * @param tank the item carrying the oxygen to drain
	 * @param suit the item receiving the oxygen
	 *
	 * @return the number of mB actually transferred
	 */
	public static long transferOxygen(final @Nonnull ItemStack tank, final @Nonnull ItemStack suit) {
		// If the oxygen fluid is not registered, nothing is moved and neither item is touched.
		final Fluid oxygen = getOxygenFluid();
		if (oxygen == null) {
			return 0L;
		}

		final AtomicReference<IFluidHandlerItem> tankHandlerRef = new AtomicReference<>();
		final AtomicReference<IFluidHandlerItem> suitHandlerRef = new AtomicReference<>();

		tank.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).ifPresent(tankHandlerRef::set);
		suit.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).ifPresent(suitHandlerRef::set);

		final IFluidHandlerItem tankHandler = tankHandlerRef.get();
		final IFluidHandlerItem suitHandler = suitHandlerRef.get();
		// Both items need the fluid-handler capability; if either lacks it, nothing happens.
		if (tankHandler == null || suitHandler == null) {
			return 0L;
		}

		long tankAmount = 0L;
		for (int i = 0; i < tankHandler.getTanks(); ++i) {
			final FluidStack fs = tankHandler.getFluidInTank(i);
			if (! fs.isEmpty() && isOxygen(fs.getFluid())) {
				tankAmount = fs.getAmount();
				break;
			}
		}
		if (tankAmount <= 0L) {
			return 0L;
		}

		// Only the suit's first tank is considered
		long suitAmount = 0L;
		long suitCap = 0L;
		// The break at index 0 means suitCap and suitAmount come from the first tank only. A
		// different fluid in that tank counts as 0 oxygen but keeps its full capacity.
		for (int i = 0; i < suitHandler.getTanks(); ++i) {
			suitCap = suitHandler.getTankCapacity(i);
			final FluidStack fs = suitHandler.getFluidInTank(i);
			if (! fs.isEmpty() && isOxygen(fs.getFluid())) {
				suitAmount = fs.getAmount();
			}
			if (i == 0) {
				break;
			}
		}

		if (suitCap <= 0L || suitAmount >= suitCap) {
			return 0L;
		}

		// Example: capacity 1000, suit 400, tank 900 gives needed 600, so 600 is transferred.
		final long needed = suitCap - suitAmount;
		final int transfer = (int) Math.min(needed, tankAmount);
		if (transfer <= 0) {
			return 0L;
		}

		// The fill is simulated first so the tank is drained only by what the suit says it will
		// accept. The real fill then uses the amount actually drained.
		final int filled = suitHandler.fill(
				new FluidStack(oxygen, transfer),
				IFluidHandler.FluidAction.SIMULATE
		                                   );
		if (filled <= 0) {
			return 0L;
		}

		final FluidStack drained = tankHandler.drain(
				new FluidStack(oxygen, filled),
				IFluidHandler.FluidAction.EXECUTE
		                                            );
		if (drained.isEmpty()) {
			return 0L;
		}

		final int actualFilled = suitHandler.fill(
				new FluidStack(oxygen, drained.getAmount()),
				IFluidHandler.FluidAction.EXECUTE
		                                         );
		return actualFilled;
	}

	// ── Internal ────────────────────────────────────────────────────────────

	/**
	 * Resolved Ad Astra oxygen fluid instance, cached on first use.
	 */
	private static Fluid cachedOxygen = null;

	private static Fluid getOxygenFluid() {
		// The result is cached on the first non-null lookup; if the lookup yields null, it is
		// retried on every call.
		if (cachedOxygen == null) {
			cachedOxygen = ForgeRegistries.FLUIDS.getValue(new ResourceLocation("ad_astra", "oxygen"));
		}
		return cachedOxygen;
	}

	private static boolean isOxygen(final Fluid fluid) {
		final Fluid oxy = getOxygenFluid();
		// The check compares against the registered fluid instance by identity.
		return oxy != null && fluid == oxy;
	}
}
