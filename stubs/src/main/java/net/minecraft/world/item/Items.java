// Stand-in for Minecraft's Items: the vanilla items the project names (a block item where a block of the same id is registered).
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    static {
        Objects.requireNonNull(Blocks.f_50016_, "vanilla blocks register before their items");
    }

    /** AIR */
    public static final Item f_41852_ = register("air", new AirItem());
    public static final Item AIR = f_41852_;
    /** CRIMSON_STEM */
    public static final Item f_41843_ = register("crimson_stem");
    /** WHITE_WOOL */
    public static final Item f_41870_ = register("white_wool");
    /** GLASS */
    public static final Item f_41904_ = register("glass");
    /** STONE */
    public static final Item f_41905_ = register("stone");
    /** SUGAR_CANE */
    public static final Item f_41909_ = register("sugar_cane");
    /** CRAFTING_TABLE */
    public static final Item f_41913_ = register("crafting_table");
    /** WARPED_WART_BLOCK */
    public static final Item f_41952_ = register("warped_wart_block");
    /** WARPED_STEM */
    public static final Item f_41953_ = register("warped_stem");
    /** NETHER_WART_BLOCK */
    public static final Item f_41954_ = register("nether_wart_block");
    /** MAGMA_BLOCK */
    public static final Item f_41980_ = register("magma_block");
    /** IRON_BLOCK */
    public static final Item f_41994_ = register("iron_block");
    /** TNT */
    public static final Item f_41996_ = register("tnt");
    /** IRON_BARS */
    public static final Item f_41999_ = register("iron_bars");
    /** NETHERRACK */
    public static final Item f_42048_ = register("netherrack");
    /** SOUL_SAND */
    public static final Item f_42049_ = register("soul_sand");
    /** EMERALD */
    public static final Item f_42127_ = register("emerald");
    /** OAK_SLAB */
    public static final Item f_42130_ = register("oak_slab");
    /** BONE_BLOCK */
    public static final Item f_42262_ = register("bone_block");
    /** STICK */
    public static final Item f_42398_ = register("stick");
    /** STRING */
    public static final Item f_42401_ = register("string");
    /** APPLE */
    public static final Item f_42410_ = register("apple");
    /** COAL */
    public static final Item f_42413_ = register("coal");
    /** CHARCOAL */
    public static final Item f_42414_ = register("charcoal");
    /** DIAMOND */
    public static final Item f_42415_ = register("diamond");
    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot");
    /** GOLD_INGOT */
    public static final Item f_42417_ = register("gold_ingot");
    /** BUCKET */
    public static final Item f_42446_ = register("bucket");
    /** WATER_BUCKET */
    public static final Item f_42447_ = register("water_bucket");
    /** LAVA_BUCKET */
    public static final Item f_42448_ = register("lava_bucket");
    /** REDSTONE */
    public static final Item f_42451_ = register("redstone");
    /** SNOWBALL */
    public static final Item f_42452_ = register("snowball");
    /** PINK_DYE */
    public static final Item f_42489_ = register("pink_dye");
    /** GRAY_DYE */
    public static final Item f_42490_ = register("gray_dye");
    /** LIGHT_GRAY_DYE */
    public static final Item f_42491_ = register("light_gray_dye");
    /** CYAN_DYE */
    public static final Item f_42492_ = register("cyan_dye");
    /** PURPLE_DYE */
    public static final Item f_42493_ = register("purple_dye");
    /** BLUE_DYE */
    public static final Item f_42494_ = register("blue_dye");
    /** BROWN_DYE */
    public static final Item f_42495_ = register("brown_dye");
    /** GREEN_DYE */
    public static final Item f_42496_ = register("green_dye");
    /** RED_DYE */
    public static final Item f_42497_ = register("red_dye");
    /** BLACK_DYE */
    public static final Item f_42498_ = register("black_dye");
    /** PAPER */
    public static final Item f_42516_ = register("paper");
    /** SLIME_BALL */
    public static final Item f_42518_ = register("slime_ball");
    /** COMPASS */
    public static final Item f_42522_ = register("compass");
    /** CLOCK */
    public static final Item f_42524_ = register("clock");
    /** GLOWSTONE_DUST */
    public static final Item f_42525_ = register("glowstone_dust");
    /** LAPIS_LAZULI */
    public static final Item f_42534_ = register("lapis_lazuli");
    /** WHITE_DYE */
    public static final Item f_42535_ = register("white_dye");
    /** ORANGE_DYE */
    public static final Item f_42536_ = register("orange_dye");
    /** MAGENTA_DYE */
    public static final Item f_42537_ = register("magenta_dye");
    /** LIGHT_BLUE_DYE */
    public static final Item f_42538_ = register("light_blue_dye");
    /** YELLOW_DYE */
    public static final Item f_42539_ = register("yellow_dye");
    /** LIME_DYE */
    public static final Item f_42540_ = register("lime_dye");
    /** MAP */
    public static final Item f_42573_ = register("map");
    /** ROTTEN_FLESH */
    public static final Item f_42583_ = register("rotten_flesh");
    /** ENDER_PEARL */
    public static final Item f_42584_ = register("ender_pearl");
    /** GHAST_TEAR */
    public static final Item f_42586_ = register("ghast_tear");
    /** NETHER_WART */
    public static final Item f_42588_ = register("nether_wart");
    /** SPIDER_EYE */
    public static final Item f_42591_ = register("spider_eye");
    /** COBBLESTONE */
    public static final Item f_42594_ = register("cobblestone");
    /** EXPERIENCE_BOTTLE */
    public static final Item f_42612_ = register("experience_bottle");
    /** OAK_PLANKS */
    public static final Item f_42647_ = register("oak_planks");
    /** LEAD */
    public static final Item f_42655_ = register("lead");
    /** WHEAT */
    public static final Item f_42405_ = register("wheat");
    /** BREAD */
    public static final Item f_42406_ = register("bread", new Item(new Item.Properties().m_41489_(
            new net.minecraft.world.food.FoodProperties.Builder().m_38760_(5).m_38758_(0.6F).m_38767_())));
    /** WOODEN_AXE */
    public static final Item f_42423_ = register("wooden_axe", new Item(new Item.Properties().m_41503_(59)));
    /** SADDLE */
    public static final Item f_42450_ = register("saddle");
    /** NAME_TAG */
    public static final Item f_42656_ = register("name_tag");
    /** QUARTZ */
    public static final Item f_42692_ = register("quartz");
    /** NAUTILUS_SHELL */
    public static final Item f_42715_ = register("nautilus_shell");
    /** IRON_NUGGET */
    public static final Item f_42749_ = register("iron_nugget");
    /** COBBLED_DEEPSLATE */
    public static final Item f_151034_ = register("cobbled_deepslate");
    /** DEEPSLATE */
    public static final Item f_151035_ = register("deepslate");
    /** AMETHYST_SHARD */
    public static final Item f_151049_ = register("amethyst_shard");
    /** COPPER_INGOT */
    public static final Item f_151052_ = register("copper_ingot");
    /** SPYGLASS */
    public static final Item f_151059_ = register("spyglass");
    /**
     * A plain Item with durability 2031, while the game's netherite pickaxe is a PickaxeItem of
     * the netherite tier and is also fire resistant.
     */
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item(new Item.Properties().m_41503_(2031)));

    private static Item register(String id) {
        ResourceLocation location = new ResourceLocation(id);
        // Only a block with the very same id yields a BlockItem here, so items whose block has
        // another id, such as redstone (redstone wire) or string (tripwire), become plain items,
        // unlike in the game.
        Block block = BuiltInRegistries.f_256975_.m_6612_(location).orElse(null);
        Item.Properties properties = new Item.Properties().m_41487_(switch (id) {
            case "water_bucket", "lava_bucket", "spyglass", "saddle" -> 1;
            case "bucket", "snowball", "ender_pearl" -> 16;
            default -> 64;
        });
        // Apart from block items, each item made here is a plain Item with default properties, so
        // none behaves like the game's own item classes (a thrown snowball or ender pearl, a
        // filled bucket), and items the game marks uncommon, such as the experience bottle, are
        // common here.
        return register(id, block != null ? new BlockItem(block, properties) : new Item(properties));
    }

    private static Item register(String id, Item item) {
        return Registry.m_122961_(BuiltInRegistries.f_257033_, id, item);
    }

    static final class AirItem extends Item {
        AirItem() {
            super(new Properties());
        }
    }
}
