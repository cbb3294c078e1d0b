/*
 * Generates the mod's recipe data: m_245200_ builds five shaped crafting recipes, for four
 * ModItems and the workbench block, and hands each one to the pWriter consumer it receives. Each
 * recipe is unlocked by a criterion named "has_string" that is built from a single item predicate.
 * The static helpers build cooking recipes: two of them fix the serializer and the id suffix and
 * then delegate to m_245809_, which emits one recipe per ingredient. The workbench recipe uses
 * ModItems.SEWING_NEEDLE as an ingredient, so that item must exist in the registry alongside the
 * workbench.
 */
package net.calvato.plushie_buddies.datagen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.item.ModItems;

public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {
    public ModRecipeProvider(PackOutput pOutput) {
        super(pOutput);
    }

    /**
     * Every chain ends with m_176498_(pWriter), so all recipes go to the same consumer. The three
     * strings in each chain form a 3x3 grid: spaces are empty slots, and each letter is bound to
     * an item by m_126127_.
     */
    protected void m_245200_(Consumer<FinishedRecipe> pWriter) {
        // Thread uses three f_42401_ stacked in the middle column.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, (ItemLike) ModItems.THREAD.get())
                .m_126130_(" A ")
                .m_126130_(" A ")
                .m_126130_(" A ")
                .m_126127_('A', Items.f_42401_)
                .m_126132_("has_string", m_126011_(new ItemPredicate[]{(ItemPredicate.Builder.m_45068_().m_151445_(new ItemLike[]{Items.f_42401_})).m_45077_()}))
                .m_176498_(pWriter);

        // Stuffing has eight f_42401_ around a single f_41870_ in the centre slot.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, (ItemLike) ModItems.STUFFING.get())
                .m_126130_("AAA")
                .m_126130_("ABA")
                .m_126130_("AAA")
                .m_126127_('A', Items.f_42401_)
                .m_126127_('B', Items.f_41870_)
                .m_126132_("has_string", m_126011_(new ItemPredicate[]{(ItemPredicate.Builder.m_45068_().m_151445_(new ItemLike[]{Items.f_42401_})).m_45077_()}))
                .m_176498_(pWriter);

        // Fabric fills all nine slots with f_42401_. Like the two recipes above, its criterion
        // tests the same item it uses as its ingredient.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, (ItemLike) ModItems.FABRIC.get())
                .m_126130_("AAA")
                .m_126130_("AAA")
                .m_126130_("AAA")
                .m_126127_('A', Items.f_42401_)
                .m_126132_("has_string", m_126011_(new ItemPredicate[]{(ItemPredicate.Builder.m_45068_().m_151445_(new ItemLike[]{Items.f_42401_})).m_45077_()}))
                .m_176498_(pWriter);

        // The needle takes three f_42749_ on the diagonal from bottom-left to top-right. Its
        // criterion, though still named has_string, tests f_42416_, which is not its ingredient.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, (ItemLike) ModItems.SEWING_NEEDLE.get())
                .m_126130_("  A")
                .m_126130_(" A ")
                .m_126130_("A  ")
                .m_126127_('A', Items.f_42749_)
                .m_126132_("has_string", m_126011_(new ItemPredicate[]{(ItemPredicate.Builder.m_45068_().m_151445_(new ItemLike[]{Items.f_42416_})).m_45077_()}))
                .m_176498_(pWriter);

        // In the top row the needle (A) and f_41913_ (B) fill the two right slots and the top-left
        // slot stays empty; below it are a row of three f_42130_ and a row of three f_42647_.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, (ItemLike) ModBlocks.Workbench.get())
                .m_126130_(" AB")
                .m_126130_("CCC")
                .m_126130_("DDD")
                .m_126127_('A', (ItemLike) ModItems.SEWING_NEEDLE.get())
                .m_126127_('B', Items.f_41913_)
                .m_126127_('C', Items.f_42130_)
                .m_126127_('D', Items.f_42647_)
                .m_126132_("has_string", m_126011_(new ItemPredicate[]{(ItemPredicate.Builder.m_45068_().m_151445_(new ItemLike[]{Items.f_42416_})).m_45077_()}))
                .m_176498_(pWriter);

    }

    /**
     * Smelting entry point: it passes RecipeSerializer.f_44091_ and the suffix _from_smelting to
     * m_245809_, so its ids differ from the blasting ones.
     */
    protected static void m_246272_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTIme, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44091_, pIngredients, pCategory, pResult, pExperience, pCookingTIme, pGroup, "_from_smelting");
    }

    /**
     * Same as the smelting helper, but with RecipeSerializer.f_44092_ and the suffix
     * _from_blasting.
     */
    protected static void m_245412_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup) {
        m_245809_(pFinishedRecipeConsumer, RecipeSerializer.f_44092_, pIngredients, pCategory, pResult, pExperience, pCookingTime, pGroup, "_from_blasting");
    }

    /**
     * Emits a separate cooking recipe for each entry in pIngredients rather than one recipe that
     * accepts all of them; an empty list emits nothing. Each recipe has its own criterion from
     * m_176602_ and m_125977_ on that ingredient. The id is "plushie_buddies:" + result name +
     * suffix + "_" + ingredient name: if m_176632_ gives x for the result and y for the
     * ingredient, the smelting id is plushie_buddies:x_from_smelting_y. A repeated ingredient
     * therefore produces the same id twice.
     */
    protected static void m_245809_(Consumer<FinishedRecipe> pFinishedRecipeConsumer, RecipeSerializer<? extends AbstractCookingRecipe> pCookingSerializer, List<ItemLike> pIngredients, RecipeCategory pCategory, ItemLike pResult, float pExperience, int pCookingTime, String pGroup, String pRecipeName) {
        for (ItemLike itemlike : pIngredients) {
            SimpleCookingRecipeBuilder.m_247607_(Ingredient.m_43929_(new ItemLike[]{itemlike}), pCategory, pResult, pExperience, pCookingTime, pCookingSerializer).m_126145_(pGroup).m_126132_(m_176602_(itemlike), m_125977_(itemlike)).m_176500_(pFinishedRecipeConsumer, "plushie_buddies:" + m_176632_(pResult) + pRecipeName + "_" + m_176632_(itemlike));
        }

    }
}
