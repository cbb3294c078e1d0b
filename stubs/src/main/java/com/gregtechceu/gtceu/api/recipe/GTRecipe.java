// Stand-in for GTCEu's GTRecipe: one recipe of a GTCEu recipe type: item/fluid inputs and outputs, EU/t, duration and data.
package com.gregtechceu.gtceu.api.recipe;

import java.util.List;

import com.gregtechceu.gtceu.api.recipe.ingredient.FluidIngredient;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class GTRecipe implements Recipe<Container> {
    /** One item input: what matches it, how many, whether it is used up. */
    public record ItemInput(Ingredient ingredient, int count, boolean consumed) {
    }

    public final GTRecipeType recipeType;
    public final ResourceLocation id;
    public final List<ItemInput> itemInputs;
    public final List<FluidIngredient> fluidInputs;
    public final List<ItemStack> itemOutputs;
    public final long eut;
    public final int duration;
    public final CompoundTag data;

    public GTRecipe(GTRecipeType recipeType, ResourceLocation id, List<ItemInput> itemInputs, List<FluidIngredient> fluidInputs,
                    List<ItemStack> itemOutputs, long eut, int duration, CompoundTag data) {
        this.recipeType = recipeType;
        this.id = id;
        this.itemInputs = List.copyOf(itemInputs);
        this.fluidInputs = List.copyOf(fluidInputs);
        this.itemOutputs = List.copyOf(itemOutputs);
        this.eut = eut;
        this.duration = duration;
        this.data = data;
    }

    /** matches(Container, Level): GTCEu recipes are matched by their machines, never against a crafting container. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return false;
    }

    /** assemble(Container, RegistryAccess) */
    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        return m_8043_(registryAccess).m_41777_();
    }

    /** canCraftInDimensions(int, int) */
    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    /** getResultItem(RegistryAccess): the first item output */
    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return itemOutputs.isEmpty() ? ItemStack.f_41583_ : itemOutputs.get(0);
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return GTRecipeSerializer.SERIALIZER;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return recipeType;
    }

    @Override
    public String toString() {
        return "GTRecipe[" + id + "]";
    }
}
