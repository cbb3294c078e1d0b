// Stand-in for GTCEu's VanillaRecipeHelper: crafting-table recipes given to the recipe loader (ids gtceu:<name>).
package com.gregtechceu.gtceu.data.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.data.chemical.material.stack.MaterialEntry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public class VanillaRecipeHelper {
    /** A shaped recipe: the pattern rows and what each key character stands for. */
    public record Shaped(ResourceLocation id, ItemStack result, List<String> pattern, Map<Character, Ingredient> keys) implements FinishedRecipe {
        @Override
        public void m_7917_(JsonObject json) {
            JsonArray rows = new JsonArray();
            pattern.forEach(rows::add);
            json.add("pattern", rows);
            JsonObject key = new JsonObject();
            keys.forEach((c, ingredient) -> key.add(String.valueOf(c), ingredient.m_43942_()));
            json.add("key", key);
            json.add("result", resultJson(result));
        }

        @Override
        public ResourceLocation m_6445_() {
            return id;
        }

        @Override
        public RecipeSerializer<?> m_6637_() {
            return BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation("crafting_shaped"));
        }

        @Override
        public JsonObject m_5860_() {
            return null;
        }

        @Override
        public ResourceLocation m_6448_() {
            return null;
        }
    }

    /** A shapeless recipe: its ingredients in any arrangement. */
    public record Shapeless(ResourceLocation id, ItemStack result, List<Ingredient> ingredients) implements FinishedRecipe {
        @Override
        public void m_7917_(JsonObject json) {
            JsonArray list = new JsonArray();
            ingredients.forEach(i -> list.add(i.m_43942_()));
            json.add("ingredients", list);
            json.add("result", resultJson(result));
        }

        @Override
        public ResourceLocation m_6445_() {
            return id;
        }

        @Override
        public RecipeSerializer<?> m_6637_() {
            return BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation("crafting_shapeless"));
        }

        @Override
        public JsonObject m_5860_() {
            return null;
        }

        @Override
        public ResourceLocation m_6448_() {
            return null;
        }
    }

    private static JsonObject resultJson(ItemStack stack) {
        JsonObject json = new JsonObject();
        json.addProperty("item", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
        if (stack.m_41613_() > 1) json.addProperty("count", stack.m_41613_());
        return json;
    }

    /** recipe: the pattern rows (strings), then pairs of a key character and what it stands for. */
    @SuppressWarnings("unchecked")
    public static void addShapedRecipe(Consumer<FinishedRecipe> provider, String regName, ItemStack result, Object... recipe) {
        List<String> pattern = new ArrayList<>();
        Map<Character, Ingredient> keys = new LinkedHashMap<>();
        int i = 0;
        while (i < recipe.length && recipe[i] instanceof String row) {
            pattern.add(row);
            i++;
        }
        // Each character used in the pattern rows needs its own key pair here, unlike GTCEu's
        // helper, which defines its crafting-tool symbols itself so those need no pair.
        for (; i + 1 < recipe.length; i += 2) keys.put((Character) recipe[i], toIngredient(recipe[i + 1]));
        provider.accept(new Shaped(GTCEu.id(regName), result.m_41777_(), pattern, keys));
    }

    public static void addShapelessRecipe(Consumer<FinishedRecipe> provider, String regName, ItemStack result, Object... recipe) {
        List<Ingredient> ingredients = new ArrayList<>();
        for (Object o : recipe) ingredients.add(toIngredient(o));
        provider.accept(new Shapeless(GTCEu.id(regName), result.m_41777_(), ingredients));
    }

    @SuppressWarnings("unchecked")
    private static Ingredient toIngredient(Object o) {
        if (o instanceof ItemStack stack) return Ingredient.m_43927_(stack);
        if (o instanceof ItemLike item) return Ingredient.m_43929_(item);
        if (o instanceof TagKey<?> tag) return Ingredient.m_204132_((TagKey<Item>) tag);
        if (o instanceof MaterialEntry entry) return Ingredient.m_204132_(entry.tagPrefix().getItemTag(entry.material()));
        throw new IllegalArgumentException("Not a recipe ingredient: " + o);
    }
}
