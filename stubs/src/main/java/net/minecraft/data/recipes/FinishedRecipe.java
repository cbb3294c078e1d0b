// Stand-in for Minecraft's FinishedRecipe: a generated recipe ready to be written as JSON, with its unlocking advancement.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;

public interface FinishedRecipe {
    /** serializeRecipeData(JsonObject) */
    void m_7917_(JsonObject json);

    /** serializeRecipe(): "type" and the recipe's data. */
    default JsonObject m_125966_() {
        JsonObject json = new JsonObject();
        json.addProperty("type", String.valueOf(BuiltInRegistries.f_256769_.m_7981_(m_6637_())));
        m_7917_(json);
        return json;
    }

    /** getId() */
    ResourceLocation m_6445_();

    /** getType() */
    RecipeSerializer<?> m_6637_();

    /** serializeAdvancement() */
    JsonObject m_5860_();

    /** getAdvancementId() */
    ResourceLocation m_6448_();
}
