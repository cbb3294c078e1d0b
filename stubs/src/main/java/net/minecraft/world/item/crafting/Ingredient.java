// Stand-in for Minecraft's Ingredient: the items (or item tags) a recipe slot accepts, with its JSON and network forms.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY */
    public static final Ingredient f_43901_ = new Ingredient(List.of(), List.of());

    private final List<ItemStack> stacks;
    private final List<TagKey<Item>> tags;

    protected Ingredient(List<ItemStack> stacks, List<TagKey<Item>> tags) {
        this.stacks = stacks;
        this.tags = tags;
    }

    /** of(ItemLike...) */
    public static Ingredient m_43929_(ItemLike... items) {
        return m_43927_(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /** of(ItemStack...) */
    public static Ingredient m_43927_(ItemStack... stacks) {
        List<ItemStack> list = Arrays.stream(stacks).filter(s -> !s.m_41619_()).toList();
        return list.isEmpty() ? f_43901_ : new Ingredient(list, List.of());
    }

    /** of(TagKey) */
    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    /** getItems(): the listed stacks and the items bound to the listed tags. */
    public ItemStack[] m_43908_() {
        Set<Item> seen = new LinkedHashSet<>();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : stacks) {
            out.add(stack);
            seen.add(stack.m_41720_());
        }
        for (TagKey<Item> tag : tags) {
            for (Item item : tag.values()) {
                // Tag items already listed are skipped here, while the game keeps such repeats.
                if (seen.add(item)) {
                    out.add(new ItemStack(item));
                }
            }
        }
        return out.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (ItemStack s : stacks) {
            if (stack.m_150930_(s.m_41720_())) {
                return true;
            }
        }
        for (TagKey<Item> tag : tags) {
            if (stack.m_204117_(tag)) {
                return true;
            }
        }
        return false;
    }

    /** isEmpty() */
    public boolean m_43947_() {
        return stacks.isEmpty() && tags.isEmpty();
    }

    /** toJson() */
    public JsonElement m_43942_() {
        JsonArray array = new JsonArray();
        for (ItemStack stack : stacks) {
            JsonObject object = new JsonObject();
            object.addProperty("item", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
            array.add(object);
        }
        for (TagKey<Item> tag : tags) {
            JsonObject object = new JsonObject();
            object.addProperty("tag", tag.f_203868_().toString());
            array.add(object);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    /** fromJson(JsonElement) */
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new JsonParseException("Item cannot be null");
        }
        List<ItemStack> stacks = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().isEmpty()) {
                throw new JsonParseException("Item array cannot be empty, at least one item must be defined");
            }
            for (JsonElement element : json.getAsJsonArray()) {
                readValue(element.getAsJsonObject(), stacks, tags);
            }
        } else if (json.isJsonObject()) {
            readValue(json.getAsJsonObject(), stacks, tags);
        } else {
            throw new JsonParseException("Expected item to be object or array of objects");
        }
        return new Ingredient(stacks, tags);
    }

    private static void readValue(JsonObject json, List<ItemStack> stacks, List<TagKey<Item>> tags) {
        if (json.has("item") && json.has("tag")) {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) {
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            // Air is accepted here and gives an entry that matches empty stacks, while the game
            // rejects it as an invalid item.
            Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElseThrow(() -> new JsonParseException("Unknown item '" + id + "'"));
            stacks.add(new ItemStack(item));
        } else if (json.has("tag")) {
            tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(json.get("tag").getAsString())));
        } else {
            throw new JsonParseException("An ingredient entry needs either a tag or an item");
        }
    }

    /** toNetwork(FriendlyByteBuf) */
    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] items = m_43908_();
        buffer.m_130130_(items.length);
        for (ItemStack stack : items) {
            buffer.m_130055_(stack);
        }
    }

    /** fromNetwork(FriendlyByteBuf) */
    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        // A size of -1, which Forge writes before a custom ingredient's serializer id, is not
        // handled here and makes the array allocation throw.
        int size = buffer.m_130242_();
        ItemStack[] items = new ItemStack[size];
        for (int i = 0; i < size; i++) {
            items[i] = buffer.m_130267_();
        }
        // Empty stacks read from the buffer are dropped here, and if none are left the result is
        // EMPTY, while the game keeps each read stack as a value.
        return m_43927_(items);
    }
}
