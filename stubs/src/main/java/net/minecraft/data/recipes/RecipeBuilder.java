// Stand-in for Minecraft's RecipeBuilder: builds one recipe and hands it to a consumer as a FinishedRecipe.
package net.minecraft.data.recipes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public interface RecipeBuilder {
    /** ROOT_RECIPE_ADVANCEMENT */
    ResourceLocation f_236353_ = new ResourceLocation("recipes/root");

    /** unlockedBy(String, CriterionTriggerInstance) */
    RecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion);

    /** group(String) */
    RecipeBuilder m_126145_(String group);

    /** getResult() */
    Item m_142372_();

    /** save(Consumer, ResourceLocation) */
    void m_126140_(Consumer<FinishedRecipe> output, ResourceLocation id);

    /** save(Consumer): saved under the result item's id. */
    default void m_176498_(Consumer<FinishedRecipe> output) {
        m_126140_(output, m_176493_(m_142372_()));
    }

    /** save(Consumer, String): saved under the given id, which must differ from the default one. */
    default void m_176500_(Consumer<FinishedRecipe> output, String id) {
        ResourceLocation defaultId = m_176493_(m_142372_());
        ResourceLocation given = new ResourceLocation(id);
        if (given.equals(defaultId)) {
            throw new IllegalStateException("Recipe " + id + " should remove its 'save' argument as it is equal to default one");
        }
        m_126140_(output, given);
    }

    /** getDefaultRecipeId(ItemLike) */
    static ResourceLocation m_176493_(ItemLike item) {
        return BuiltInRegistries.f_257033_.m_7981_(item.m_5456_());
    }

    /** The advancement JSON that unlocks a recipe: its criteria or already having the recipe. */
    static JsonObject advancement(ResourceLocation recipeId, Map<String, CriterionTriggerInstance> criteria) {
        if (criteria.isEmpty()) {
            throw new IllegalStateException("No way of obtaining recipe " + recipeId);
        }
        Map<String, JsonObject> all = new LinkedHashMap<>();
        JsonObject hasRecipe = new JsonObject();
        hasRecipe.addProperty("trigger", "minecraft:recipe_unlocked");
        JsonObject hasRecipeConditions = new JsonObject();
        hasRecipeConditions.addProperty("recipe", recipeId.toString());
        hasRecipe.add("conditions", hasRecipeConditions);
        all.put("has_the_recipe", hasRecipe);
        criteria.forEach((name, criterion) -> {
            JsonObject c = new JsonObject();
            c.addProperty("trigger", criterion.m_7294_().toString());
            c.add("conditions", criterion.m_7683_());
            all.put(name, c);
        });
        JsonObject json = new JsonObject();
        json.addProperty("parent", f_236353_.toString());
        JsonObject criteriaJson = new JsonObject();
        JsonArray anyOf = new JsonArray();
        all.forEach((name, c) -> {
            criteriaJson.add(name, c);
            anyOf.add(name);
        });
        json.add("criteria", criteriaJson);
        JsonArray requirements = new JsonArray();
        requirements.add(anyOf);
        json.add("requirements", requirements);
        JsonObject rewards = new JsonObject();
        JsonArray recipes = new JsonArray();
        recipes.add(recipeId.toString());
        rewards.add("recipes", recipes);
        json.add("rewards", rewards);
        json.addProperty("sends_telemetry_event", false);
        return json;
    }

    /** A finished recipe of a serializer type id, whose data the writer fills in. */
    static FinishedRecipe finished(ResourceLocation id, String type, RecipeCategory category, JsonObject advancement,
            Consumer<JsonObject> writer) {
        ResourceLocation advancementId = new ResourceLocation(id.m_135827_(), "recipes/" + category.m_247710_() + "/" + id.m_135815_());
        return new FinishedRecipe() {
            @Override
            public void m_7917_(JsonObject json) {
                writer.accept(json);
            }

            @Override
            public JsonObject m_125966_() {
                // The type is written as given, not looked up in the serializer registry as the
                // interface's default method does.
                JsonObject json = new JsonObject();
                json.addProperty("type", type);
                m_7917_(json);
                return json;
            }

            @Override
            public ResourceLocation m_6445_() {
                return id;
            }

            @Override
            public net.minecraft.world.item.crafting.RecipeSerializer<?> m_6637_() {
                return BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(type));
            }

            @Override
            public JsonObject m_5860_() {
                return advancement;
            }

            @Override
            public ResourceLocation m_6448_() {
                return advancementId;
            }
        };
    }

    /** The JSON of a result item with its count. */
    static JsonObject result(Item item, int count) {
        JsonObject json = new JsonObject();
        json.addProperty("item", BuiltInRegistries.f_257033_.m_7981_(item).toString());
        if (count > 1) {
            json.addProperty("count", count);
        }
        return json;
    }
}
