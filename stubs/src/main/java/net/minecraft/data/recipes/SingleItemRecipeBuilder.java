// Stand-in for Minecraft's SingleItemRecipeBuilder: builds a one-ingredient recipe (stonecutting) for data generation.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class SingleItemRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final String type;
    private final Item result;
    private final Ingredient ingredient;
    private final int count;
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public SingleItemRecipeBuilder(RecipeCategory category, String type, Ingredient ingredient, ItemLike result, int count) {
        this.category = category;
        this.type = type;
        this.result = result.m_5456_();
        this.ingredient = ingredient;
        this.count = count;
    }

    /** stonecutting(Ingredient, RecipeCategory, ItemLike) */
    public static SingleItemRecipeBuilder m_245264_(Ingredient ingredient, RecipeCategory category, ItemLike result) {
        return new SingleItemRecipeBuilder(category, "minecraft:stonecutting", ingredient, result, 1);
    }

    @Override
    public SingleItemRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public SingleItemRecipeBuilder m_126145_(String group) {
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
        output.accept(RecipeBuilder.finished(id, type, category, advancement, json -> {
            if (group != null && !group.isEmpty()) {
                json.addProperty("group", group);
            }
            json.add("ingredient", ingredient.m_43942_());
            json.addProperty("result", BuiltInRegistries.f_257033_.m_7981_(result).toString());
            json.addProperty("count", count);
        }));
    }
}
