/*
 * Registers the workbench recipe type as an anonymous RecipeType instance, created once register
 * attaches RECIPE_TYPES to an event bus. WorkbenchRecipe.m_6671_ returns this instance for every
 * workbench recipe.
 */
package net.calvato.plushie_buddies.recipe;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeTypes {

	public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
			 DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, "plushie_buddies");

	public static final RegistryObject<RecipeType<WorkbenchRecipe>> WORKBENCH =
		RECIPE_TYPES.register("workbench", () -> new RecipeType<WorkbenchRecipe>() {
			// Overriding toString gives the type a readable name that matches its registry id,
			// instead of the default Object text made of a class name and hash.
			@Override
			public String toString() {
				return "plushie_buddies:workbench";
			}
		});

	private ModRecipeTypes() {
	}

	public static void register(IEventBus eventBus) {
		RECIPE_TYPES.register(eventBus);
	}
	
}
