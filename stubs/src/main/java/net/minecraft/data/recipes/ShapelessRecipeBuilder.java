// Stand-in for Minecraft's ShapelessRecipeBuilder: builds a shapeless crafting recipe for data generation.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapelessRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    /** shapeless(RecipeCategory, ItemLike) */
    public static ShapelessRecipeBuilder m_245498_(RecipeCategory category, ItemLike result) {
        return new ShapelessRecipeBuilder(category, result, 1);
    }

    /** shapeless(RecipeCategory, ItemLike, int) */
    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    /** requires(ItemLike) */
    public ShapelessRecipeBuilder m_126209_(ItemLike item) {
        return m_126184_(Ingredient.m_43929_(item));
    }

    /** requires(Ingredient) */
    public ShapelessRecipeBuilder m_126184_(Ingredient ingredient) {
        ingredients.add(ingredient);
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        // A repeated name quietly replaces the earlier criterion in this stub. Minecraft's
        // advancement builder throws IllegalArgumentException for a duplicate name.
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public ShapelessRecipeBuilder m_126145_(String group) {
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
        output.accept(RecipeBuilder.finished(id, "minecraft:crafting_shapeless", category, advancement, json -> {
            if (group != null && !group.isEmpty()) {
                json.addProperty("group", group);
            }
            json.addProperty("category", category.bookCategory());
            JsonArray array = new JsonArray();
            ingredients.forEach(i -> array.add(i.m_43942_()));
            json.add("ingredients", array);
            json.add("result", RecipeBuilder.result(result, count));
        }));
    }
}
