// Stand-in for GTCEu's GTRecipeBuilder: builds one GTRecipe; save() hands it to the recipe loader (as a FinishedRecipe),
// which adds it to its recipe type.
package com.gregtechceu.gtceu.api.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;
import com.gregtechceu.gtceu.api.data.tag.TagPrefix;
import com.gregtechceu.gtceu.api.recipe.ingredient.FluidIngredient;
import com.gregtechceu.gtceu.common.data.GTItems;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public class GTRecipeBuilder {
    /** The recipe as handed to the loader's consumer. */
    public record FinishedGTRecipe(GTRecipe recipe) implements FinishedRecipe {
        @Override
        public void m_7917_(JsonObject json) {
            // Only the duration, the EUt and the data (as its text) are written, while GTCEu's
            // builder also writes the inputs and outputs, so this JSON does not describe the whole
            // recipe.
            json.addProperty("duration", recipe.duration);
            json.addProperty("EUt", recipe.eut);
            json.addProperty("data", recipe.data.toString());
        }

        @Override
        public ResourceLocation m_6445_() {
            return recipe.id;
        }

        /** The serializer registered under the recipe type's id. */
        @Override
        public RecipeSerializer<?> m_6637_() {
            return BuiltInRegistries.f_256769_.m_7745_(recipe.recipeType.getRegistryName());
        }

        /** GTCEu recipes unlock no advancement. */
        @Override
        public JsonObject m_5860_() {
            return null;
        }

        @Override
        public ResourceLocation m_6448_() {
            return null;
        }
    }

    /** The research a recipe needs (kept in the recipe's data under "research"). */
    public static class ResearchBuilder {
        private final CompoundTag tag = new CompoundTag();

        public ResearchBuilder researchStack(ItemStack stack) {
            tag.m_128365_("item", stack.m_41739_(new CompoundTag()));
            return this;
        }

        public ResearchBuilder duration(int duration) {
            tag.m_128405_("duration", duration);
            return this;
        }

        public ResearchBuilder EUt(long eut) {
            tag.m_128356_("eut", eut);
            return this;
        }
    }

    private final ResourceLocation id;
    private final GTRecipeType recipeType;
    private final List<GTRecipe.ItemInput> itemInputs = new ArrayList<>();
    private final List<FluidIngredient> fluidInputs = new ArrayList<>();
    private final List<ItemStack> itemOutputs = new ArrayList<>();
    private final CompoundTag data = new CompoundTag();
    private long eut;
    private int duration = 100;

    public GTRecipeBuilder(ResourceLocation id, GTRecipeType recipeType) {
        this.id = id;
        this.recipeType = recipeType;
    }

    public GTRecipeBuilder inputItems(ItemLike item) {
        return inputItems(item, 1);
    }

    public GTRecipeBuilder inputItems(ItemLike item, int count) {
        itemInputs.add(new GTRecipe.ItemInput(Ingredient.m_43929_(item), count, true));
        return this;
    }

    public GTRecipeBuilder inputItems(TagKey<Item> tag, int count) {
        itemInputs.add(new GTRecipe.ItemInput(Ingredient.m_204132_(tag), count, true));
        return this;
    }

    /** The material's item of the prefix, matched by its tag (forge:ingots/red_alloy). */
    public GTRecipeBuilder inputItems(TagPrefix prefix, Material material, int count) {
        return inputItems(prefix.getItemTag(material), count);
    }

    public GTRecipeBuilder notConsumable(ItemLike item) {
        itemInputs.add(new GTRecipe.ItemInput(Ingredient.m_43929_(item), 1, false));
        return this;
    }

    /** A programmed circuit set to the number, needed in the input but never used up. */
    public GTRecipeBuilder circuitMeta(int configuration) {
        ItemStack circuit = GTItems.programmedCircuit(configuration);
        itemInputs.add(new GTRecipe.ItemInput(Ingredient.m_43927_(circuit), 1, false));
        data.m_128405_("circuit", configuration);
        return this;
    }

    public GTRecipeBuilder inputFluids(FluidIngredient fluid) {
        fluidInputs.add(fluid);
        return this;
    }

    public GTRecipeBuilder inputFluids(Material material, int amount) {
        return inputFluids(FluidIngredient.of(material.getFluidTag(), amount));
    }

    public GTRecipeBuilder outputItems(ItemStack stack) {
        itemOutputs.add(stack.m_41777_());
        return this;
    }

    public GTRecipeBuilder outputItems(ItemLike item) {
        return outputItems(new ItemStack(item));
    }

    public GTRecipeBuilder EUt(long eut) {
        this.eut = eut;
        return this;
    }

    public GTRecipeBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    public GTRecipeBuilder addData(String key, int value) {
        data.m_128405_(key, value);
        return this;
    }

    public GTRecipeBuilder scannerResearch(UnaryOperator<ResearchBuilder> research) {
        // The research is only stored in this recipe's data, while GTCEu's builder also makes the
        // scanner's research recipe and makes this recipe need that research.
        data.m_128365_("research", research.apply(new ResearchBuilder()).tag);
        return this;
    }

    public GTRecipe build() {
        return new GTRecipe(recipeType, id, itemInputs, fluidInputs, itemOutputs, eut, duration, data.m_6426_());
    }

    public void save(Consumer<FinishedRecipe> consumer) {
        consumer.accept(new FinishedGTRecipe(build()));
    }
}
