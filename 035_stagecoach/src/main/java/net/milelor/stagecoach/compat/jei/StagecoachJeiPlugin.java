package net.milelor.stagecoach.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.StagecoachRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * JEI plugin (registered via {@code @JeiPlugin}). Registers info pages for the coach items
 * (what/place/discover/travel/break), and exposes the running {@link IJeiRuntime}.
 */
@JeiPlugin
public class StagecoachJeiPlugin implements IModPlugin {

	@Nullable
	private static IJeiRuntime runtime;

	@Override
	public ResourceLocation getPluginUid() {
		return Stagecoach.id("jei");
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		// Every entry in the item registry gets the same five info pages, shown in the order
		// listed below.
		List<ItemStack> coaches = StagecoachRegistry.ITEMS.values().stream().map(ItemStack::new).toList();
		registration.addItemStackInfo(coaches,
				Component.m_237115_("stagecoach.jei.info.what"),
				Component.m_237115_("stagecoach.jei.info.place"),
				Component.m_237115_("stagecoach.jei.info.discover"),
				Component.m_237115_("stagecoach.jei.info.travel"),
				Component.m_237115_("stagecoach.jei.info.break"));
	}

	@Override
	public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
		// JEI calls this once its runtime exists. Until then, and after onRuntimeUnavailable,
		// runtime() returns null, so every caller must null-check.
		runtime = jeiRuntime;
	}

	@Override
	public void onRuntimeUnavailable() {
		runtime = null;
	}

	/** The live JEI runtime, or {@code null} when JEI isn't available. */
	@Nullable
	public static IJeiRuntime runtime() {
		return runtime;
	}
}
