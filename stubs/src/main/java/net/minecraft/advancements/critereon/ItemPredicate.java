// Stand-in for Minecraft's ItemPredicate: matches stacks by item or tag; written as advancement JSON.
package net.minecraft.advancements.critereon;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * Built by its Builder from items or a tag, then written as advancement JSON holding an "items"
 * array of registry ids and a "tag" id.
 */
public class ItemPredicate {
    private final TagKey<Item> tag;
    private final Set<Item> items;

    public ItemPredicate(TagKey<Item> tag, Set<Item> items) {
        this.tag = tag;
        this.items = items;
    }

    /** serializeToJson() */
    public JsonObject m_45048_() {
        JsonObject json = new JsonObject();
        if (items != null) {
            JsonArray array = new JsonArray();
            for (Item item : items) {
                array.add(BuiltInRegistries.f_257033_.m_7981_(item).toString());
            }
            json.add("items", array);
        }
        if (tag != null) {
            json.addProperty("tag", tag.f_203868_().toString());
        }
        return json;
    }

    public static class Builder {
        private Set<Item> items;
        private TagKey<Item> tag;

        /** item() */
        public static Builder m_45068_() {
            return new Builder();
        }

        /** of(ItemLike...) */
        public Builder m_151445_(ItemLike... items) {
            this.items = new LinkedHashSet<>();
            for (ItemLike item : items) {
                this.items.add(item.m_5456_());
            }
            return this;
        }

        /** of(TagKey) */
        public Builder m_204145_(TagKey<Item> tag) {
            this.tag = tag;
            return this;
        }

        /** build() */
        public ItemPredicate m_45077_() {
            return new ItemPredicate(tag, items);
        }
    }
}
