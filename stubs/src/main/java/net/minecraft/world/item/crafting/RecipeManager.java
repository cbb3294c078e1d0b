// Stand-in for Minecraft's RecipeManager: the recipes loaded from data/<ns>/recipes JSON (apply) or handed in (replaceRecipes), by type and id.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /** fromJson(ResourceLocation, JsonObject): builds a recipe with the serializer its "type" names. */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_6612_(new ResourceLocation(type))
                .orElseThrow(() -> new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'"));
        return serializer.m_6729_(id, json);
    }

    /** apply(Map, ResourceManager, ProfilerFiller): replaces the recipes with those read from the JSON files; a file that
     *  does not parse is logged and left out. */
    public void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager resourceManager, ProfilerFiller profiler) {
        List<Recipe<?>> recipes = new ArrayList<>();
        files.forEach((id, json) -> {
            try {
                if (!json.isJsonObject()) {
                    throw new JsonSyntaxException("Expected top element to be a JsonObject");
                }
                recipes.add(m_44045_(id, json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        m_44024_(recipes);
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    /** replaceRecipes(Iterable) */
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byName.clear();
        for (Recipe<?> recipe : recipes) {
            if (byName.put(recipe.m_6423_(), recipe) != null) {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
            }
        }
    }

    /** getAllRecipesFor(RecipeType) */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.m_6671_() == type) {
                out.add((T) recipe);
            }
        }
        return out;
    }

    /** getRecipeFor(RecipeType, C, Level) */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return m_44013_(type).stream().filter(r -> r.m_5818_(container, level)).findFirst();
    }

    /** getRecipesFor(RecipeType, C, Level): the matching recipes, sorted by their result's description id. */
    public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level) {
        List<T> out = new ArrayList<>();
        for (T recipe : m_44013_(type)) {
            if (recipe.m_5818_(container, level)) {
                out.add(recipe);
            }
        }
        // A null level gives a null registry access here, while Minecraft calls
        // level.registryAccess() with no such check.
        out.sort(Comparator.comparing(r -> r.m_8043_(level == null ? null : level.m_9598_()).m_41720_().m_5524_()));
        return out;
    }
}
