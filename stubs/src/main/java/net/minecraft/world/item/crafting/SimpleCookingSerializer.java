// Stand-in for Minecraft's SimpleCookingSerializer: reads cooking recipes (ingredient, result, experience, cookingtime) from JSON and the network.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer implements RecipeSerializer<AbstractCookingRecipe> {
    private final RecipeType<AbstractCookingRecipe> type;
    private final int defaultCookingTime;

    public SimpleCookingSerializer(RecipeType<AbstractCookingRecipe> type, int defaultCookingTime) {
        this.type = type;
        this.defaultCookingTime = defaultCookingTime;
    }

    private AbstractCookingRecipe make(ResourceLocation id, String group, Ingredient ingredient, ItemStack result, float experience, int time) {
        return new AbstractCookingRecipe(type, id, group, ingredient, result, experience, time) {
            @Override
            public RecipeSerializer<?> m_7707_() {
                return SimpleCookingSerializer.this;
            }
        };
    }

    @Override
    public AbstractCookingRecipe m_6729_(ResourceLocation id, JsonObject json) {
        Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
        // A missing "result" key gives a NullPointerException here rather than Minecraft's
        // JsonSyntaxException, and no "category" is read.
        ItemStack result = json.get("result").isJsonObject()
                ? ShapedRecipe.m_151274_(json.getAsJsonObject("result"))
                : ShapedRecipe.m_151274_(itemObject(GsonHelper.m_13906_(json, "result")));
        return make(id, GsonHelper.m_13851_(json, "group", ""), ingredient, result,
                GsonHelper.m_13820_(json, "experience", 0.0F), GsonHelper.m_13824_(json, "cookingtime", defaultCookingTime));
    }

    private static JsonObject itemObject(String item) {
        JsonObject object = new JsonObject();
        object.addProperty("item", item);
        return object;
    }

    @Override
    public AbstractCookingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
        String group = buffer.m_130277_();
        Ingredient ingredient = Ingredient.m_43940_(buffer);
        ItemStack result = buffer.m_130267_();
        return make(id, group, ingredient, result, buffer.readFloat(), buffer.m_130242_());
    }

    @Override
    public void m_6178_(FriendlyByteBuf buffer, AbstractCookingRecipe recipe) {
        // Unlike Minecraft, no cooking book category is written after the group, so these bytes do
        // not follow Minecraft's layout.
        buffer.m_130070_(recipe.f_43731_);
        recipe.f_43732_.m_43923_(buffer);
        buffer.m_130055_(recipe.f_43733_);
        buffer.writeFloat(recipe.f_43734_);
        buffer.m_130130_(recipe.f_43735_);
    }
}
