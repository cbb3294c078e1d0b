// Stand-in for Minecraft's ShapedRecipe: only its reading of a result stack from JSON.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Unlike Minecraft's ShapedRecipe, this class is not a recipe at all: it has no pattern,
 * ingredients or matching, only this static result reader.
 */
public class ShapedRecipe {
    /** itemStackFromJson(JsonObject): "item", "count" and an optional "nbt" (object or SNBT string). */
    public static ItemStack m_151274_(JsonObject json) {
        ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(json, "item"));
        Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElseThrow(() -> new JsonSyntaxException("Unknown item '" + id + "'"));
        if (item == Items.f_41852_) {
            throw new JsonSyntaxException("Empty ingredient not allowed here");
        }
        int count = GsonHelper.m_13824_(json, "count", 1);
        if (count < 1) {
            throw new JsonSyntaxException("Invalid output count: " + count);
        }
        ItemStack stack = new ItemStack(item, count);
        if (json.has("nbt")) {
            String nbt = json.get("nbt").isJsonObject() ? json.get("nbt").toString() : GsonHelper.m_13906_(json, "nbt");
            try {
                stack.m_41751_(TagParser.m_129359_(nbt));
            } catch (Exception e) {
                throw new JsonParseException("Invalid NBT entry: " + e.getMessage());
            }
        }
        return stack;
    }
}
