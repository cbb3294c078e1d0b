// Stand-in for Minecraft's SimpleCookingRecipeBuilder: builds a cooking recipe (smelting, blasting...) for data generation.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;

public class SimpleCookingRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;
    private final RecipeSerializer<? extends AbstractCookingRecipe> serializer;
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    private SimpleCookingRecipeBuilder(RecipeCategory category, ItemLike result, Ingredient ingredient, float experience,
            int cookingTime, RecipeSerializer<? extends AbstractCookingRecipe> serializer) {
        this.category = category;
        this.result = result.m_5456_();
        this.ingredient = ingredient;
        this.experience = experience;
        this.cookingTime = cookingTime;
        this.serializer = serializer;
    }

    /** generic(Ingredient, RecipeCategory, ItemLike, float, int, RecipeSerializer) */
    public static SimpleCookingRecipeBuilder m_247607_(Ingredient ingredient, RecipeCategory category, ItemLike result,
            float experience, int cookingTime, RecipeSerializer<? extends AbstractCookingRecipe> serializer) {
        return new SimpleCookingRecipeBuilder(category, result, ingredient, experience, cookingTime, serializer);
    }

    @Override
    public SimpleCookingRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public SimpleCookingRecipeBuilder m_126145_(String group) {
        this.group = group;
        return this;
    }

    @Override
    public Item m_142372_() {
        return result;
    }

    @Override
    public void m_126140_(Consumer<FinishedRecipe> output, ResourceLocation id) {
        // This stub saves a recipe that has no unlock criterion. Minecraft's builder throws
        // IllegalStateException for it.
        JsonObject advancement = RecipeBuilder.advancement(id, criteria);
        String type = String.valueOf(BuiltInRegistries.f_256769_.m_7981_(serializer));
        output.accept(RecipeBuilder.finished(id, type, category, advancement, json -> {
            if (group != null && !group.isEmpty()) {
                json.addProperty("group", group);
            }
            // This stub picks the book category from the recipe category alone. Minecraft's
            // builder works it out from the serializer and the result item, so a smoking recipe is
            // food whatever its category.
            json.addProperty("category", category == RecipeCategory.FOOD ? "food" : category == RecipeCategory.MISC ? "misc" : "blocks");
            json.add("ingredient", ingredient.m_43942_());
            json.addProperty("result", BuiltInRegistries.f_257033_.m_7981_(result).toString());
            json.addProperty("experience", experience);
            json.addProperty("cookingtime", cookingTime);
        }));
    }
}
