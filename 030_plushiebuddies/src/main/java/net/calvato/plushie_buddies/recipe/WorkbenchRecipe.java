/*
 * Defines a slot-by-slot recipe: each stored Ingredient is tested against the container stack at
 * the same index, and a match yields the result stack. The nested Serializer builds recipes from
 * JSON, keeping at most four ingredients, and writes and reads them over a FriendlyByteBuf in one
 * fixed order. The type and serializer come from ModRecipeTypes and ModRecipeSerializers, which
 * must be registered before these getters run.
 */
package net.calvato.plushie_buddies.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

public class WorkbenchRecipe implements Recipe<Container> {

	private final ResourceLocation id;
	private final ItemStack result;
	private final NonNullList<Ingredient> ingredients;

	public WorkbenchRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
		this.id = id;
		this.result = result;
		this.ingredients = ingredients;
	}

	@Override
	public boolean m_5818_(Container container, Level level) {
		// Fails early when container.m_6643_() is below the ingredient count, so indexes 0 to
		// size−1 exist for the loop. Container slots beyond that count are never tested.
		if (container.m_6643_() < ingredients.size()) return false;
		for (int i = 0; i < ingredients.size(); i++) {
			if (!ingredients.get(i).test(container.m_8020_(i))) return false;
		}
		return true;
	}

	@Override
	public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
		// Returns result.m_41777_() on each call rather than the stored stack. By contrast,
		// m_8043_ below hands back the stored field itself, so callers of m_8043_ must not change
		// it.
		return result.m_41777_();
	}

	@Override
	public boolean m_8004_(int width, int height) {
		return true;
	}

	@Override
	public ItemStack m_8043_(RegistryAccess registryAccess) {
		return result;
	}

	@Override
	public ResourceLocation m_6423_() {
		return id;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return ModRecipeSerializers.WORKBENCH.get();
	}

	@Override
	public RecipeType<?> m_6671_() {
		return ModRecipeTypes.WORKBENCH.get();
	}

	@Override
	public NonNullList<Ingredient> m_7527_() {
		return ingredients;
	}

	public static class Serializer implements RecipeSerializer<WorkbenchRecipe> {

		@Override
		public WorkbenchRecipe m_6729_(ResourceLocation id, JsonObject json) {
			JsonArray ingredientsArray = GsonHelper.m_13933_(json, "ingredients");
			// Starts with four slots of Ingredient.f_43901_ and overwrites only as many as the
			// JSON gives, up to four. For example, a two-entry array fills slots 0 and 1 and
			// leaves slots 2 and 3 at f_43901_, while a fifth entry is ignored. The list is always
			// four long, so m_5818_ then needs four container slots.
			NonNullList<Ingredient> ingredients = NonNullList.m_122780_(4, Ingredient.f_43901_);
			for (int i = 0; i < ingredientsArray.size() && i < 4; i++) {
				ingredients.set(i, Ingredient.m_43917_(ingredientsArray.get(i)));
			}
			ItemStack result = ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result"));
			return new WorkbenchRecipe(id, result, ingredients);
		}

		@Override
		public WorkbenchRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
			// Reads the count, then that many ingredients, then the result, mirroring m_6178_
			// below. Changing the order or fields on either side breaks the other.
			int size = buffer.m_130242_();
			NonNullList<Ingredient> ingredients = NonNullList.m_122780_(size, Ingredient.f_43901_);
			for (int i = 0; i < size; i++) {
				ingredients.set(i, Ingredient.m_43940_(buffer));
			}
			ItemStack result = buffer.m_130267_();
			return new WorkbenchRecipe(id, result, ingredients);
		}

		@Override
		public void m_6178_(FriendlyByteBuf buffer, WorkbenchRecipe recipe) {
			// Writes the count, the ingredients, then the result. A recipe loaded from JSON always
			// sends a count of four.
			buffer.m_130130_(recipe.ingredients.size());
			for (Ingredient ingredient : recipe.ingredients) {
				ingredient.m_43923_(buffer);
			}
			buffer.m_130055_(recipe.result);
		}
	}
}
