// Stand-in for Minecraft's RecipeProvider: collects the recipes a mod builds and writes each recipe and its advancement as JSON.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput.PathProvider f_236355_;
    protected final PackOutput.PathProvider f_236356_;

    public RecipeProvider(PackOutput output) {
        this.f_236355_ = output.m_245269_(PackOutput.Target.DATA_PACK, "recipes");
        this.f_236356_ = output.m_245269_(PackOutput.Target.DATA_PACK, "advancements");
    }

    /** buildRecipes(Consumer) */
    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    @Override
    public CompletableFuture<?> m_213708_(CachedOutput output) {
        Set<Object> ids = new HashSet<>();
        List<CompletableFuture<?>> writes = new ArrayList<>();
        m_245200_(recipe -> {
            if (!ids.add(recipe.m_6445_())) {
                throw new IllegalStateException("Duplicate recipe " + recipe.m_6445_());
            }
            writes.add(DataProvider.m_253162_(output, recipe.m_125966_(), f_236355_.m_245731_(recipe.m_6445_())));
            if (recipe.m_5860_() != null) {
                writes.add(DataProvider.m_253162_(output, recipe.m_5860_(), f_236356_.m_245731_(recipe.m_6448_())));
            }
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /** inventoryTrigger(ItemPredicate...) */
    protected static InventoryChangeTrigger.TriggerInstance m_126011_(ItemPredicate... predicates) {
        return InventoryChangeTrigger.TriggerInstance.m_43197_(predicates);
    }

    /** has(ItemLike) */
    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) {
        return m_126011_(ItemPredicate.Builder.m_45068_().m_151445_(item).m_45077_());
    }

    /** has(TagKey) */
    protected static InventoryChangeTrigger.TriggerInstance m_206406_(TagKey<Item> tag) {
        return m_126011_(ItemPredicate.Builder.m_45068_().m_204145_(tag).m_45077_());
    }

    /** getHasName(ItemLike) */
    protected static String m_176602_(ItemLike item) {
        return "has_" + m_176632_(item);
    }

    /** getItemName(ItemLike) */
    protected static String m_176632_(ItemLike item) {
        return BuiltInRegistries.f_257033_.m_7981_(item.m_5456_()).m_135815_();
    }

    @Override
    public String m_6055_() {
        return "Recipes";
    }
}
