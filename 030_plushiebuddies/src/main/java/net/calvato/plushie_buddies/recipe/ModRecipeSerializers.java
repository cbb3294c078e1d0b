/*
 * Registers the workbench recipe serializer under plushie_buddies:workbench. One
 * WorkbenchRecipe.Serializer is made through its constructor reference once register attaches the
 * list to an event bus, and WorkbenchRecipe.m_7707_ returns it.
 */
package net.calvato.plushie_buddies.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeSerializers {

	public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
			 DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "plushie_buddies");

	public static final RegistryObject<RecipeSerializer<WorkbenchRecipe>> WORKBENCH =
		RECIPE_SERIALIZERS.register("workbench", WorkbenchRecipe.Serializer::new);

	/**
	 * The private constructor keeps this holder of static fields from being instantiated.
	 */
	private ModRecipeSerializers() {
	}

	public static void register(IEventBus eventBus) {
		RECIPE_SERIALIZERS.register(eventBus);
	}
	
}
