// Stand-in for Minecraft's RecipeSerializer: reads a recipe from JSON and moves it over the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    /** SMELTING_RECIPE */
    RecipeSerializer<AbstractCookingRecipe> f_44091_ = register("smelting", new SimpleCookingSerializer(RecipeType.f_44108_, 200));
    /** BLASTING_RECIPE */
    RecipeSerializer<AbstractCookingRecipe> f_44092_ = register("blasting", new SimpleCookingSerializer(RecipeType.f_44109_, 100));

    /** fromJson(ResourceLocation, JsonObject) */
    T m_6729_(ResourceLocation id, JsonObject json);

    /** fromNetwork(ResourceLocation, FriendlyByteBuf) */
    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    /** toNetwork(FriendlyByteBuf, T) */
    void m_6178_(FriendlyByteBuf buffer, T recipe);

    /** register(String, S) */
    static <S extends RecipeSerializer<T>, T extends Recipe<?>> S register(String id, S serializer) {
        return Registry.m_122965_(BuiltInRegistries.f_256769_, new ResourceLocation(id), serializer);
    }
}
