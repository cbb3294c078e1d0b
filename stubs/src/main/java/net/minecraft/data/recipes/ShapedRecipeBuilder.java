// Stand-in for Minecraft's ShapedRecipeBuilder: builds a shaped crafting recipe (pattern, keys, result) for data generation.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class ShapedRecipeBuilder implements RecipeBuilder {
    private final RecipeCategory category;
    private final Item result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
    private String group;

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result.m_5456_();
        this.count = count;
    }

    /** shaped(RecipeCategory, ItemLike) */
    public static ShapedRecipeBuilder m_245327_(RecipeCategory category, ItemLike result) {
        return m_246608_(category, result, 1);
    }

    /** shaped(RecipeCategory, ItemLike, int) */
    public static ShapedRecipeBuilder m_246608_(RecipeCategory category, ItemLike result, int count) {
        return new ShapedRecipeBuilder(category, result, count);
    }

    /** define(Character, TagKey) */
    public ShapedRecipeBuilder m_206416_(Character symbol, TagKey<Item> tag) {
        return m_126124_(symbol, Ingredient.m_204132_(tag));
    }

    /** define(Character, ItemLike) */
    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) {
        return m_126124_(symbol, Ingredient.m_43929_(item));
    }

    /** define(Character, Ingredient) */
    public ShapedRecipeBuilder m_126124_(Character symbol, Ingredient ingredient) {
        if (key.containsKey(symbol)) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is already defined!");
        }
        if (symbol == ' ') {
            throw new IllegalArgumentException("Symbol ' ' (whitespace) is reserved and cannot be defined");
        }
        key.put(symbol, ingredient);
        return this;
    }

    /** pattern(String) */
    public ShapedRecipeBuilder m_126130_(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) {
            throw new IllegalArgumentException("Pattern must be the same width on every line!");
        }
        rows.add(row);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance criterion) {
        // A repeated name quietly replaces the earlier criterion in this stub. Minecraft's
        // advancement builder throws IllegalArgumentException when a criterion name is used twice.
        criteria.put(name, criterion);
        return this;
    }

    @Override
    public ShapedRecipeBuilder m_126145_(String group) {
        this.group = group;
        return this;
    }

    @Override
    public Item m_142372_() {
        return result;
    }

    @Override
    public void m_126140_(Consumer<FinishedRecipe> output, ResourceLocation id) {
        ensureValid(id);
        JsonObject advancement = RecipeBuilder.advancement(id, criteria);
        output.accept(RecipeBuilder.finished(id, "minecraft:crafting_shaped", category, advancement, json -> {
            if (group != null && !group.isEmpty()) {
                json.addProperty("group", group);
            }
            json.addProperty("category", category.bookCategory());
            JsonArray pattern = new JsonArray();
            rows.forEach(pattern::add);
            json.add("pattern", pattern);
            JsonObject keys = new JsonObject();
            key.forEach((symbol, ingredient) -> keys.add(String.valueOf(symbol), ingredient.m_43942_()));
            json.add("key", keys);
            json.add("result", RecipeBuilder.result(result, count));
            json.addProperty("show_notification", true);
        }));
    }

    /**
     * This stub accepts a recipe that has no unlock criteria. Minecraft's ShapedRecipeBuilder also
     * throws IllegalStateException in that case.
     */
    private void ensureValid(ResourceLocation id) {
        if (rows.isEmpty()) {
            throw new IllegalStateException("No pattern is defined for shaped recipe " + id + "!");
        }
        Set<Character> unused = new HashSet<>(key.keySet());
        unused.remove(' ');
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (!key.containsKey(c) && c != ' ') {
                    throw new IllegalStateException("Pattern in recipe " + id + " uses undefined symbol '" + c + "'");
                }
                unused.remove(c);
            }
        }
        if (!unused.isEmpty()) {
            throw new IllegalStateException("Ingredients are defined but not used in pattern for recipe " + id);
        }
        if (rows.size() == 1 && rows.get(0).length() == 1) {
            throw new IllegalStateException("Shaped recipe " + id + " only takes in a single item - should it be a shapeless recipe instead?");
        }
    }
}
