/*
 * Generates the mod's crafting and stonecutting recipes during data generation. m_245200_ writes a
 * few fixed shaped recipes and hands item and cyberlight-shape recipes to buildItemRecipes. It
 * then calls registerCustom for each named block family and addThinStonecutRecipes for each thin
 * or bar list, and all of them write into the same recipe consumer. registerCustom turns a center,
 * edge and corner ingredient into a 3x3 shaped recipe for a family's first block, then links the
 * family's other blocks to that block with stonecutting recipes in both directions. Families are
 * looked up by name in ModBlocks.VARIANTS, and several are crafted from another family's first
 * block, forming chains such as eclipse to armz or ztyl to fort.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SingleItemRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.item.ModItems;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the shared tag keys and the recipe helpers. All recipes are built by calling ingredient
 * and builder methods by hand, so the same blocks of code repeat many times over.
 */
@SuppressWarnings("DuplicatedCode")
public class ModRecipeProvider extends RecipeProvider implements IConditionBuilder {
    /**
     * Used with Ingredient.m_204132_, these tag keys let any item carrying the tag fill a slot.
     * Each key is built once and reused by many recipes below, for example IRON_INGOTS as the
     * center of iron, ztyl and korp and as an edge or corner of the metalzone recipes.
     */
    private static final TagKey<Item> COPPER_INGOTS = ItemTags.create(new ResourceLocation("c:ingots/copper"));
    private static final TagKey<Item> IRON_INGOTS = ItemTags.create(new ResourceLocation("c:ingots/iron"));
    private static final TagKey<Item> GOLD_INGOTS = ItemTags.create(new ResourceLocation("c:ingots/gold"));
    /**
     * DIAMOND_GEMS feeds the center of the diamond family and the edges of diamond_frame_platform.
     */
    private static final TagKey<Item> DIAMOND_GEMS = ItemTags.create(new ResourceLocation("c:gems/diamond"));
    /**
     * Used only by the ztyl recipe in buildItemRecipes, both as key S and as the has_steel
     * criterion. ModItemTagProvider fills the four "c" tags above but no steel tag; Forge mods tag
     * their steel ingots as forge:ingots/steel.
     */
    private static final TagKey<Item> STEEL_INGOTS = ItemTags.create(new ResourceLocation("forge:ingots/steel"));

    public ModRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output);
    }

    public record CustomRecipe(Ingredient center, Ingredient edge, Ingredient corner, int count) {}
    /**
     * Writes every recipe of the mod into recipeOutput in one pass. The Ingredient arguments are
     * evaluated before each registerCustom call, so a VARIANTS lookup such as
     * VARIANTS.get("eclipse")[0] needs that family to exist with enough entries. If it doesn't,
     * the lookup throws even when registerCustom would have skipped the family.
     */
    protected void m_245200_(@NotNull Consumer<FinishedRecipe> recipeOutput) {
        // Starting recipe of the chain: a 3x3 grid with Items.f_41994_ in the middle,
        // Items.f_42594_ on the four edges and Items.f_41905_ in the corners gives 8 BLOCKZ_CORE.
        // The recipe unlocks through the has_cobble criterion on Items.f_42594_.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.BLOCKZ_CORE.get(), 8)
                .m_126127_('C', Items.f_42594_)
                .m_126127_('S', Items.f_41905_)
                .m_126127_('M', Items.f_41994_)
                .m_126130_("SCS")
                .m_126130_("CMC")
                .m_126130_("SCS")
                .m_126132_("has_cobble", m_125977_(Items.f_42594_))
                .m_176498_(recipeOutput);

        // One BLOCKZ_CORE ringed by eight Items.f_42594_ gives 16 STONE_BLOCKZ, unlocked once the
        // player holds a core.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.STONE_BLOCKZ.get(), 16)
                .m_126127_('S', ModBlocks.BLOCKZ_CORE.get())
                .m_126127_('C', Items.f_42594_)
                .m_126130_("CCC")
                .m_126130_("CSC")
                .m_126130_("CCC")
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        // Corners take a core, the center takes Items.f_41904_, and the four edges accept any item
        // in Forge's dye tag. It yields 16 AURORA_BLOCKZ, which later recipes (fort, zane, iszm,
        // agon, zoea_i, number) use as an ingredient.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.AURORA_BLOCKZ.get(), 16)
                .m_126127_('S', ModBlocks.BLOCKZ_CORE.get())
                .m_126127_('D', Items.f_41904_)
                .m_126124_('C', Ingredient.m_204132_(Tags.Items.DYES))
                .m_126130_("SCS")
                .m_126130_("CDC")
                .m_126130_("SCS")
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        // Tool, misc-item and cyberlight-shape recipes go to the same consumer from here.
        buildItemRecipes(recipeOutput);

        // Worked case for registerCustom: center any iron-tag item, edges and corners BLOCKZ_CORE,
        // count 8. The result is recipe id betterblockz:iron_custom for 8 of the iron family's
        // block 0, plus stonecut links between block 0 and each other iron block.
        registerCustom("iron", Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("copper", Ingredient.m_204132_(COPPER_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("gold", Ingredient.m_204132_(GOLD_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // Same layout as gold except that the edges take Blocks.f_50069_ instead of a core.
        registerCustom("jelt", Ingredient.m_204132_(GOLD_INGOTS),
                Ingredient.m_43929_(Blocks.f_50069_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("diamond", Ingredient.m_204132_(DIAMOND_GEMS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // Both edges and corners here are Ingredient.m_43929_ lists; the edge slot accepts either
        // Items.f_151034_ or Items.f_151035_.
        registerCustom("ironslate", Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(Items.f_151034_, Items.f_151035_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("forgecopper", Ingredient.m_204132_(COPPER_INGOTS),
                Ingredient.m_43929_(net.minecraft.world.level.block.Blocks.f_50069_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // The center accepts either Items.f_42414_ or Items.f_42413_; bitt lists the same two
        // items in the other order.
        registerCustom("eclipse", Ingredient.m_43929_(Items.f_42414_, Items.f_42413_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // armz is crafted from eclipse block 0 (through m_5456_) on edges and corners, so the
        // eclipse family must have at least one entry. Its center is the item that dyeMap below
        // stores under "green".
        registerCustom("armz", Ingredient.m_43929_(Items.f_42496_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("eclipse")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("eclipse")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("stone", Ingredient.m_43929_(Items.f_41905_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        //special recipe for ztyl
        registerCustom("ztyl", Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(Items.f_42414_, Items.f_42413_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                16, recipeOutput);

        // Needs the ztyl family to hold at least 9 entries, because index 8 is read for the edges
        // and corners; zane and iszm need indices 9 and 10.
        registerCustom("fort", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[8].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[8].get().m_5456_()),
                8, recipeOutput);


        registerCustom("zane", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[9].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[9].get().m_5456_()),
                8, recipeOutput);

        registerCustom("iszm", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[10].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[10].get().m_5456_()),
                8, recipeOutput);

        // Like ztyl, this family is made 16 at a time, using Items.f_42692_ as the edge instead of
        // a core.
        registerCustom("synthalloy", Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(Items.f_42692_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                16, recipeOutput);

        // ambercore and lablink both build on synthalloy block 0. Their centers are the items
        // dyeMap stores under "orange" and "white".
        registerCustom("ambercore", Ingredient.m_43929_(Items.f_42536_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("synthalloy")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("synthalloy")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("lablink", Ingredient.m_43929_(Items.f_42535_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("synthalloy")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("synthalloy")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("korp", Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(Blocks.f_50730_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("vect", Ingredient.m_43929_(Items.f_42586_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("vena", Ingredient.m_43929_(Items.f_42584_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("cray", Ingredient.m_43929_(Blocks.f_50129_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("reed", Ingredient.m_43929_(Items.f_41909_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("myst", Ingredient.m_43929_(Items.f_41952_, Items.f_41953_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // crimson, ironslateredstone and hazard all need ironslate block 0. Hazard places it in
        // the center and corners with Items.f_42539_ (dyeMap's "yellow") on the edges.
        registerCustom("crimson", Ingredient.m_43929_(Items.f_41843_, Items.f_41954_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("ironslateredstone", Ingredient.m_43929_(Items.f_42451_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("hazard", Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                Ingredient.m_43929_(Items.f_42539_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ironslate")[0].get().m_5456_()),
                8, recipeOutput);

        registerCustom("lave", Ingredient.m_43929_(Items.f_41980_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("agon", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("mint", Ingredient.m_43929_(Items.f_42518_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("azur", Ingredient.m_43929_(Items.f_42534_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("bitt", Ingredient.m_43929_(Items.f_42413_, Items.f_42414_),
                Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // The five lair families share Items.f_42048_ edges and core corners and differ only in
        // the center item.
        registerCustom("lairstain", Ingredient.m_43929_(Items.f_42591_),
                Ingredient.m_43929_(Items.f_42048_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("lairdecay", Ingredient.m_43929_(Items.f_41952_),
                Ingredient.m_43929_(Items.f_42048_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("lairhusk", Ingredient.m_43929_(Items.f_42588_),
                Ingredient.m_43929_(Items.f_42048_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("lairflesh", Ingredient.m_43929_(Items.f_42583_),
                Ingredient.m_43929_(Items.f_42048_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("lairblood", Ingredient.m_43929_(Items.f_41954_),
                Ingredient.m_43929_(Items.f_42048_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // cyberlight and cyberlight_alt use the same center and swap edge and corner: here the
        // edges are Items.f_41904_ and the corners are cores, and cyberlight_alt reverses that.
        registerCustom("cyberlight", Ingredient.m_43929_(Items.f_42525_),
                Ingredient.m_43929_(Items.f_41904_), Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        registerCustom("cyberlight_alt", Ingredient.m_43929_(Items.f_42525_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(Items.f_41904_),
                8, recipeOutput);

        // Uses Items.f_41904_ for both edge and corner, with an AURORA_BLOCKZ in the center.
        registerCustom("tintedglass", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(Items.f_41904_),
                Ingredient.m_43929_(Items.f_41904_),
                8, recipeOutput);

        // zoea block 0 comes from ztyl block 0 in center and corners with Items.f_41905_ edges.
        // The loop below then needs the zoea family to have at least 4 entries.
        registerCustom("zoea", Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[0].get().m_5456_()),
                Ingredient.m_43929_(Items.f_41905_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[0].get().m_5456_()),
                8, recipeOutput);

        //zoea add more colors recipes
        for (int i = 0; i < 4; i++) {
            // Registers families zoea_0 to zoea_3, each from an aurora center and zoea block i on
            // edges and corners. A zoea_i name missing from VARIANTS just produces nothing, but
            // zoea itself must have index i.
            registerCustom("zoea_" + i, Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                    Ingredient.m_43929_(ModBlocks.VARIANTS.get("zoea")[i].get().m_5456_()),
                    Ingredient.m_43929_(ModBlocks.VARIANTS.get("zoea")[i].get().m_5456_()),
                    8, recipeOutput);
        }

        registerCustom("tank",  Ingredient.m_43929_(Items.f_41999_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);

        // Like synthalloy, this yields 16 per craft.
        registerCustom("number", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(Items.f_42516_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                16, recipeOutput);

        //zeon
        Ingredient eclipse0 = Ingredient.m_43929_(ModBlocks.VARIANTS.get("eclipse")[0].get().m_5456_());
        // The color names only build the recipe name; the center block is chosen by position, so
        // zeon_white uses cyberlight block 0 and zeon_pink uses cyberlight block 15. Reordering
        // this array changes which cyberlight block feeds which zeon family.
        String[] zeonColors = {
                        "white", "light_gray", "gray", "black", "brown", "red",
                        "orange", "yellow", "lime", "green", "cyan", "light_blue",
                        "blue", "purple", "magenta", "pink"
        };

        // 16 iterations, so the cyberlight family must have at least 16 entries or the lookup
        // throws.
        for (int i = 0; i < zeonColors.length; i++) {
            String colorId = zeonColors[i];
            String baseName = "zeon_" + colorId;
            Ingredient cyberlightCenter = Ingredient.m_43929_(ModBlocks.VARIANTS.get("cyberlight")[i].get().m_5456_());

            // The same eclipse0 ingredient, built once before the loop, fills both edges and
            // corners of all 16 zeon recipes.
            registerCustom(baseName, cyberlightCenter, eclipse0, eclipse0, 8, recipeOutput);
        }

        //zeno
        String[] zenoColors = {
                "white", "light_gray", "gray", "black", "brown", "red",
                "orange", "yellow", "lime", "green", "cyan", "light_blue",
                "blue", "purple", "magenta", "pink"
        };

        // Map.ofEntries builds a fixed map and throws if a key repeats. All 16 names in zenoColors
        // appear here, so dyeMap.get never returns null in the loop below.
        Map<String, Item> dyeMap = Map.ofEntries(
                Map.entry("white", Items.f_42535_),
                Map.entry("light_gray", Items.f_42491_),
                Map.entry("gray", Items.f_42490_),
                Map.entry("black", Items.f_42498_),
                Map.entry("brown", Items.f_42495_),
                Map.entry("red", Items.f_42497_),
                Map.entry("orange", Items.f_42536_),
                Map.entry("yellow", Items.f_42539_),
                Map.entry("lime", Items.f_42540_),
                Map.entry("green", Items.f_42496_),
                Map.entry("cyan", Items.f_42492_),
                Map.entry("light_blue", Items.f_42538_),
                Map.entry("blue", Items.f_42494_),
                Map.entry("purple", Items.f_42493_),
                Map.entry("magenta", Items.f_42537_),
                Map.entry("pink", Items.f_42489_)
        );

        // Unlike zeon, each zeno center is chosen by color name through dyeMap rather than by
        // index. For example, zeno_red gets the item mapped to "red", with Blocks.f_49994_ edges
        // and core corners.
        for (String colorId : zenoColors) {
            String baseName = "zeno_" + colorId;
            Ingredient center = Ingredient.m_43929_(dyeMap.get(colorId));
            Ingredient edge = Ingredient.m_43929_(Blocks.f_49994_);
            Ingredient corner = Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get());

            registerCustom(baseName, center, edge, corner, 8, recipeOutput);
        }

        // Needs the zeno_white family from the loop above. Its block 0 fills center and edges, and
        // Items.f_41905_ fills the corners.
        registerCustom("zenohex", Ingredient.m_43929_(ModBlocks.VARIANTS.get("zeno_white")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("zeno_white")[0].get().m_5456_()),
                Ingredient.m_43929_(Items.f_41905_),
                8, recipeOutput);

        // The metalzone recipes make 32 each. The plain and rusty variants of a metal differ only
        // in whether the metal tag sits on the edges (plain) or in the corners (rusty), with cores
        // filling the other slots.
        registerCustom("metalzone_iron", Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                32, recipeOutput);

        registerCustom("metalzone_rustyiron",  Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_204132_(IRON_INGOTS),
                32, recipeOutput);

        registerCustom("metalzone_copper",  Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_204132_(COPPER_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                32, recipeOutput);

        registerCustom("metalzone_rustycopper",  Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_204132_(COPPER_INGOTS),
                32, recipeOutput);

        // Iron-tag center with gold-tag edges and core corners yields 32; diamond_frame_platform
        // swaps the edges for the diamond tag.
        registerCustom("gold_frame_platform",  Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_204132_(GOLD_INGOTS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                32, recipeOutput);

        registerCustom("diamond_frame_platform",  Ingredient.m_204132_(IRON_INGOTS),
                Ingredient.m_204132_(DIAMOND_GEMS),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                32, recipeOutput);

        // The center is the item dyeMap stores under "cyan", surrounded by ztyl block 0.
        registerCustom("reactor", Ingredient.m_43929_(Items.f_42492_),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[0].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("ztyl")[0].get().m_5456_()),
                8, recipeOutput);


        // reactor_1 and reactor_7 are separate families crafted from reactor blocks 1 and 7, so
        // reactor needs at least 8 entries.
        registerCustom("reactor_1", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("reactor")[1].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("reactor")[1].get().m_5456_()),
                8, recipeOutput);

        registerCustom("reactor_7", Ingredient.m_43929_(ModBlocks.AURORA_BLOCKZ.get()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("reactor")[7].get().m_5456_()),
                Ingredient.m_43929_(ModBlocks.VARIANTS.get("reactor")[7].get().m_5456_()),
                8, recipeOutput);

        registerCustom("kryp", Ingredient.m_43929_(Items.f_42049_),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                Ingredient.m_43929_(ModBlocks.BLOCKZ_CORE.get()),
                8, recipeOutput);


        ShapelessRecipeBuilder.m_245498_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.CYBERLIGHT_THIN.get(0).get())
                .m_126209_(ModBlocks.VARIANTS.get("cyberlight")[0].get())
                .m_126132_("has_blockz_core", m_125977_((ModBlocks.BLOCKZ_CORE.get())))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_to_thin");

        ShapelessRecipeBuilder.m_245498_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.CYBERLIGHT_THIN_ALT.get(0).get())
                .m_126209_(ModBlocks.VARIANTS.get("cyberlight_alt")[0].get())
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_alt_to_thin");

// Recipe: Thin blocks back to full cyberlight (variant 0)
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.VARIANTS.get("cyberlight")[0].get())
                .m_126209_(ModBlocks.CYBERLIGHT_THIN.get(0).get())
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_thin_to_full");

        ShapelessRecipeBuilder.m_245498_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.VARIANTS.get("cyberlight_alt")[0].get())
                .m_126209_(ModBlocks.CYBERLIGHT_THIN_ALT.get(0).get())
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_thin_alt_to_full");

        // One horizontal bar gives back 2 cyberlight_alt blocks. This matches the bar recipe in
        // buildItemRecipes, which takes 2 alts, so a round trip loses nothing.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.VARIANTS.get("cyberlight_alt")[0].get(), 2)
                .m_126209_(ModBlocks.CYBERLIGHT_BAR.get(0).get())
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_bar_to_cyberlight_alt");

        ShapelessRecipeBuilder.m_246517_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.VARIANTS.get("cyberlight_alt")[0].get(), 2)
                .m_126209_(ModBlocks.CYBERLIGHT_BAR_VERTICAL.get(0).get())
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_bar_vertical_to_cyberlight_alt");

        // Each call links entry 0 of one thin or bar list to that list's other entries. Lists with
        // fewer than two entries add nothing.
        addThinStonecutRecipes(recipeOutput, ModBlocks.CYBERLIGHT_THIN, "cyberlight");
        addThinStonecutRecipes(recipeOutput, ModBlocks.CYBERLIGHT_THIN_ALT, "cyberlight_alt");
        addThinStonecutRecipes(recipeOutput, ModBlocks.CYBERLIGHT_BAR, "cyberlight_bar");
        addThinStonecutRecipes(recipeOutput, ModBlocks.CYBERLIGHT_BAR_VERTICAL, "cyberlight_bar_vertical");


        // Cores go in the center, Items.f_42525_ in the corners and Items.f_41904_ on the edges,
        // giving 8 FLAT_LAMP.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.FLAT_LAMP.get(), 8)
                .m_126127_('M', ModBlocks.BLOCKZ_CORE.get())
                .m_126127_('G', Items.f_42525_)
                .m_126127_('L', Items.f_41904_)
                .m_126130_("GLG")
                .m_126130_("LML")
                .m_126130_("GLG")
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);
    }

    /**
     * Writes the tool and misc-item recipes, the cyberlight bar recipes and a second ztyl recipe.
     * It is called from m_245200_ with the same consumer and keeps no state of its own.
     */
    private void buildItemRecipes(Consumer<FinishedRecipe> recipeOutput) {
        // The pattern's bottom row " P " leaves both side slots empty, so only Items.f_42398_ sits
        // under the middle column.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.TOOLS, ModItems.OMNI_SPADE.get())
                .m_126127_('S', ModBlocks.BLOCKZ_CORE.get())
                .m_126127_('C', Items.f_42415_)
                .m_126127_('G', Items.f_42417_)
                .m_126127_('P', Items.f_42398_)
                .m_126130_("SGS")
                .m_126130_("SCS")
                .m_126130_(" P ")
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        // Cores fill the top row and the sides of the middle row around Items.f_151049_, with
        // Items.f_42398_ below.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, ModItems.BLOCK_DISCONNECT.get())
                .m_126127_('S', ModBlocks.BLOCKZ_CORE.get())
                .m_126127_('E', Items.f_151049_)
                .m_126127_('P', Items.f_42398_)
                .m_126130_("SSS")
                .m_126130_("SES")
                .m_126130_(" P ")
                .m_126132_("has_blockz_core", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        // Two cyberlight_alt blocks side by side in the top row give one horizontal bar; the blank
        // rows take no items.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.CYBERLIGHT_BAR.get(0).get(), 1)
                .m_126127_('A', ModBlocks.VARIANTS.get("cyberlight_alt")[0].get())
                .m_126130_("AA ")
                .m_126130_("   ")
                .m_126130_("   ")
                .m_126132_("has_cyberlight_alt", m_125977_(ModBlocks.VARIANTS.get("cyberlight_alt")[0].get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_bar_from_alt");

        // Two cyberlight_alt blocks stacked in the left column give one vertical bar, the vertical
        // counterpart of the recipe above.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, ModBlocks.CYBERLIGHT_BAR_VERTICAL.get(0).get(), 1)
                .m_126127_('A', ModBlocks.VARIANTS.get("cyberlight_alt")[0].get())
                .m_126130_("A  ")
                .m_126130_("A  ")
                .m_126130_("   ")
                .m_126132_("has_cyberlight_alt", m_125977_(ModBlocks.VARIANTS.get("cyberlight_alt")[0].get()))
                .m_176500_(recipeOutput, "betterblockz:cyberlight_bar_vertical_from_alt");

        // A 2x2 of cyberlight_alt gives 4 cyberlight, and the next recipe does the reverse, so the
        // two kinds swap one for one. Both unlock on BLOCKZ_CORE despite the criterion name.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModBlocks.VARIANTS.get("cyberlight")[0].get(), 4)
                .m_126127_('C', ModBlocks.VARIANTS.get("cyberlight_alt")[0].get())
                .m_126130_("CC ")
                .m_126130_("CC ")
                .m_126130_("   ")
                .m_126132_("has_cyberlight_blockz", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModBlocks.VARIANTS.get("cyberlight_alt")[0].get(), 4)
                .m_126127_('C', ModBlocks.VARIANTS.get("cyberlight")[0].get())
                .m_126130_("CC ")
                .m_126130_("CC ")
                .m_126130_("   ")
                .m_126132_("has_cyberlight_blockz", m_125977_(ModBlocks.BLOCKZ_CORE.get()))
                .m_176498_(recipeOutput);

        // A second way to make ztyl block 0 besides betterblockz:ztyl_custom: eight cores around
        // one steel ingot give 16. It unlocks when the player gets any item in STEEL_INGOTS.
        ShapedRecipeBuilder.m_246608_(RecipeCategory.MISC, ModBlocks.VARIANTS.get("ztyl")[0].get(), 16)
                .m_126127_('C', ModBlocks.BLOCKZ_CORE.get())
                .m_206416_('S', STEEL_INGOTS)
                .m_126130_("CCC")
                .m_126130_("CSC")
                .m_126130_("CCC")
                .m_126132_("has_steel", m_206406_(STEEL_INGOTS))
                .m_176498_(recipeOutput);
    }

    /**
     * Builds the recipes for one VARIANTS family: a shaped recipe for block 0, then stonecutting
     * both ways between block 0 and each other block. For a family of 4 blocks that gives one
     * shaped and 6 stonecutting recipes. Recipe ids come from baseName and the registry paths, so
     * each family name must be unique.
     */
    private void registerCustom(String baseName, Ingredient center, Ingredient edge, Ingredient corner, int count, Consumer<FinishedRecipe> output) {
        RegistryObject<? extends Block>[] variants = ModBlocks.VARIANTS.get(baseName);
        // An unknown or empty family is skipped silently, with no log and no recipe.
        if (variants == null || variants.length == 0) return;

        // Block 0 is the family's base: it is the shaped recipe's result and the hub of every
        // stonecut pair below.
        Block baseBlock = variants[0].get();

        // The unlock criterion checks the first item in the center ingredient's array. If that
        // array is empty, Items.f_42594_ is used instead, so the shaped recipe always has a
        // criterion.
        Item unlockItem = center.m_43908_().length > 0 ? center.m_43908_()[0].m_41720_() : Items.f_42594_;
        InventoryChangeTrigger.TriggerInstance unlockCondition = m_125977_(unlockItem);

        // Families listed here get no shaped recipe but still get their stonecutting links below.
        Set<String> noShapedRecipe = Set.of("cyberlight_secret");

        // The pattern puts corner in the four corners, edge in the four edge slots and center in
        // the middle. The id is betterblockz:<baseName>_custom, for example
        // betterblockz:iron_custom.
        if (!noShapedRecipe.contains(baseName)) {
            ShapedRecipeBuilder.m_246608_(RecipeCategory.BUILDING_BLOCKS, baseBlock, count)
                    .m_126124_('M', center)
                    .m_126124_('S', edge)
                    .m_126124_('C', corner)
                    .m_126130_("CSC")
                    .m_126130_("SMS")
                    .m_126130_("CSC")
                    .m_126132_("has_material", unlockCondition)
                    .m_126140_(output, new ResourceLocation("betterblockz:" + baseName + "_custom"));
        }

        // Starts at 1 because block 0 is the base; a one-block family gets no stonecutting
        // recipes.
        for (int i = 1; i < variants.length; i++) {
            int finalI = i;
            // finalI is needed because a lambda may capture only effectively final locals. Each
            // call of variant.get() fetches the block again from variants.
            Supplier<Block> variant = () -> variants[finalI].get();
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(variant.get());
            // A block without a registry key is logged through f_252483_ and left out, while the
            // rest of the family is still linked.
            if (key == null) {
                f_252483_.warn("Missing registry key for block: {}", variant.get());
                continue;
            }
            // The key's path becomes part of both recipe ids, for example
            // betterblockz:stonecut_iron_to_<path> and betterblockz:stonecut_<path>_to_iron.
            String variantName = key.m_135815_();

            // Base block to variant, unlocked by holding the base block. Only this direction gets
            // the extra string betterblockz_stonecutting.
            SingleItemRecipeBuilder.m_245264_(
                            Ingredient.m_43929_(baseBlock),
                            RecipeCategory.BUILDING_BLOCKS,
                            variant.get())
                    .m_126132_("has_" + baseName, m_125977_(baseBlock))
                    .m_126145_("betterblockz_stonecutting")
                    .m_176500_(output, "betterblockz:stonecut_" + baseName + "_to_" + variantName);

            // Variant back to the base block, unlocked by holding that variant. This lets any
            // block of the family return to block 0 and from there to any sibling.
            SingleItemRecipeBuilder.m_245264_(
                            Ingredient.m_43929_(variant.get()),
                            RecipeCategory.BUILDING_BLOCKS,
                            baseBlock)
                    .m_126132_("has_" + variantName, m_125977_(variant.get()))
                    .m_176500_(output, "betterblockz:stonecut_" + variantName + "_to_" + baseName);
        }
    }




    /**
     * Same star-shaped stonecut linking as registerCustom, but over a plain list with entry 0 as
     * the hub and ids built from prefix and list index. No shaped recipe is made, and no registry
     * key is looked up.
     */
    private void addThinStonecutRecipes(Consumer<FinishedRecipe> recipeOutput,
                                        List<RegistryObject<Block>> thinList,
                                        String prefix) {
        // A list with fewer than two entries has no second block to link, so nothing is written.
        if (thinList.size() < 2) return;

        Block thin0 = thinList.get(0).get();

        // For a list of 3 with prefix cyberlight, this writes cyberlight_thin0_to_variant1,
        // cyberlight_variant1_to_thin0, cyberlight_thin0_to_variant2 and
        // cyberlight_variant2_to_thin0. Ids depend on the index, so reordering the list changes
        // them.
        for (int i = 1; i < thinList.size(); i++) {
            // Every entry from index 1 on gets a recipe from thin0 and a recipe back to thin0, so
            // any two entries connect through thin0.
            Block other = thinList.get(i).get();

            // thin0 → other
            SingleItemRecipeBuilder.m_245264_(
                            Ingredient.m_43929_(thin0),
                            RecipeCategory.BUILDING_BLOCKS,
                            other)
                    .m_126132_("has_" + thin0, m_125977_(thin0))
                    .m_176500_(recipeOutput, "betterblockz:" + prefix + "_thin0_to_variant" + i);

            // other → thin0
            SingleItemRecipeBuilder.m_245264_(
                            Ingredient.m_43929_(other),
                            RecipeCategory.BUILDING_BLOCKS,
                            thin0)
                    .m_126132_("has_" + other, m_125977_(other))
                    .m_176500_(recipeOutput, "betterblockz:" + prefix + "_variant" + i + "_to_thin0");
        }
    }

}
