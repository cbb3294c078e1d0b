// Stand-in for GTCEu's GTRecipeSerializer: the serializer registered for GTCEu recipe types; recipes are built in code here, not read from JSON or packets.
package com.gregtechceu.gtceu.api.recipe;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class GTRecipeSerializer implements RecipeSerializer<GTRecipe> {
    static final GTRecipeSerializer SERIALIZER = new GTRecipeSerializer();

    @Override
    public GTRecipe m_6729_(ResourceLocation id, JsonObject json) {
        throw new UnsupportedOperationException("GTCEu recipes are built by their recipe builders here: " + id);
    }

    @Override
    public GTRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
        throw new UnsupportedOperationException("GTCEu recipes are not sent over a network here: " + id);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buffer, GTRecipe recipe) {
        throw new UnsupportedOperationException("GTCEu recipes are not sent over a network here: " + recipe.id);
    }
}
