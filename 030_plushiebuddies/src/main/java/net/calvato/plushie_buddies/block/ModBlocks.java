/*
 * Declares the workbench and the plushie blocks as deferred entries. registerBlock puts each block
 * into BLOCKS and a block item of the same name into ModItems.ITEMS, whose supplier looks the
 * block up only when items are registered. Every plushie field uses one factory, so the plushies
 * differ only in their ids. Because the static fields add to ModItems.ITEMS, this class must be
 * loaded before that register's event fires, which the first call to register(eventBus) ensures.
 */
package net.calvato.plushie_buddies.block;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.calvato.plushie_buddies.block.custom.Plushie;
import net.calvato.plushie_buddies.block.custom.WorkbenchBlock;
import net.calvato.plushie_buddies.item.ModItems;

/**
 * Every block of the mod, each with a block item of the same name in ModItems.ITEMS. The registry
 * name is the field name in lower case.
 */
public class ModBlocks {

    /**
     * Only collects suppliers; nothing exists until register(eventBus) hooks this onto the bus and
     * the block registry event runs, and a RegistryObject read before then has no value.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "plushie_buddies");

    /**
     * The workbench has its own block class and properties, with 2.5F where the plushies use 0.8F.
     */
    public static final RegistryObject<Block> Workbench = registerBlock("workbench",
            () -> new WorkbenchBlock(BlockBehaviour.Properties.m_284310_().m_60978_(2.5F).m_60955_()));

    /**
     * A method reference, not a built block, so each plushie is constructed only when the registry
     * event calls the supplier, and each gets its own instance.
     */
    public static final RegistryObject<Block> Plushie_Allay = registerBlock("plushie_allay", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Axolotl = registerBlock("plushie_axolotl", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Bee = registerBlock("plushie_bee", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Chicken = registerBlock("plushie_chicken", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Cow = registerBlock("plushie_cow", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Fox = registerBlock("plushie_fox", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Parrot = registerBlock("plushie_parrot", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Pig = registerBlock("plushie_pig", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Sheep = registerBlock("plushie_sheep", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Turtle = registerBlock("plushie_turtle", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Camel = registerBlock("plushie_camel", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Cat = registerBlock("plushie_cat", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Creeper = registerBlock("plushie_creeper", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Dolphin = registerBlock("plushie_dolphin", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Donkey = registerBlock("plushie_donkey", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Ender_Dragon = registerBlock("plushie_ender_dragon", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Enderman = registerBlock("plushie_enderman", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Frog = registerBlock("plushie_frog", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Ghast = registerBlock("plushie_ghast", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Goat = registerBlock("plushie_goat", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Horse = registerBlock("plushie_horse", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Mooshroom = registerBlock("plushie_mooshroom", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Panda = registerBlock("plushie_panda", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Polar_Bear = registerBlock("plushie_polar_bear", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Pufferfish = registerBlock("plushie_pufferfish", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Rabbit = registerBlock("plushie_rabbit", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Skeleton_Horse = registerBlock("plushie_skeleton_horse", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Sniffer = registerBlock("plushie_sniffer", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Squid = registerBlock("plushie_squid", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Wolf = registerBlock("plushie_wolf", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Bat = registerBlock("plushie_bat", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Phantom = registerBlock("plushie_phantom", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Skeleton = registerBlock("plushie_skeleton", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Spider = registerBlock("plushie_spider", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Warden = registerBlock("plushie_warden", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Witch = registerBlock("plushie_witch", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Wither = registerBlock("plushie_wither", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Wither_Skeleton = registerBlock("plushie_wither_skeleton", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Zoglin = registerBlock("plushie_zoglin", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Zombie = registerBlock("plushie_zombie", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Trader_Lama = registerBlock("plushie_trader_lama", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Villager = registerBlock("plushie_villager", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Wandering_Trader = registerBlock("plushie_wandering_trader", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Zombie_Villager = registerBlock("plushie_zombie_villager", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Iron_Golem = registerBlock("plushie_iron_golem", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Evoker = registerBlock("plushie_evoker", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Pillager = registerBlock("plushie_pillager", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Ravanger = registerBlock("plushie_ravanger", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Vex = registerBlock("plushie_vex", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Vindicator = registerBlock("plushie_vindicator", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Blaze = registerBlock("plushie_blaze", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Drowned = registerBlock("plushie_drowned", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Hoglin = registerBlock("plushie_hoglin", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Husk = registerBlock("plushie_husk", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Magma_Cube = registerBlock("plushie_magma_cube", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Piglin = registerBlock("plushie_piglin", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Piglin_Brute = registerBlock("plushie_piglin_brute", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Stray = registerBlock("plushie_stray", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Strider = registerBlock("plushie_strider", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Zombified_Piglin = registerBlock("plushie_zombified_piglin", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Armadillo = registerBlock("plushie_armadillo", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Breeze = registerBlock("plushie_breeze", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Cave_Spider = registerBlock("plushie_cave_spider", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Glow_Squid = registerBlock("plushie_glow_squid", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Guardian = registerBlock("plushie_guardian", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Llama = registerBlock("plushie_llama", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Mule = registerBlock("plushie_mule", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Shulker = registerBlock("plushie_shulker", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Slime = registerBlock("plushie_slime", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Elder_Guardian = registerBlock("plushie_elder_guardian", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Peter = registerBlock("plushie_peter", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Darth_Vader = registerBlock("plushie_darth_vader", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Emperor = registerBlock("plushie_emperor", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Yoga = registerBlock("plushie_yoga", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Dan_Rolo = registerBlock("plushie_dan_rolo", ModBlocks::plushie);
    public static final RegistryObject<Block> Plushie_Chewie = registerBlock("plushie_chewie", ModBlocks::plushie);
    /**
     * A new plushie needs only a new field like these; registerBlock adds its block item with the
     * same id.
     */
    public static final RegistryObject<Block> Plushie_Storm_Soldier = registerBlock("plushie_storm_soldier", ModBlocks::plushie);

    /**
     * Shared by every plushie, so changing a property here changes all of them at once.
     */
    private static Block plushie() {
        return new Plushie(BlockBehaviour.Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56745_).m_60955_());
    }

    private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> block) {
        // The block goes in first; the returned RegistryObject is what the item supplier below
        // holds on to.
        RegistryObject<T> toReturn = BLOCKS.register(name, block);
        // Adds the matching item under the same name, so the block and item ids always agree.
        registerBlockItem(name, toReturn);
        return toReturn;
    }

    private static <T extends Block> RegistryObject<Item> registerBlockItem(String name, RegistryObject<T> block) {
        // block.get() sits inside the supplier, so it runs during item registration, after the
        // block registry event has filled the RegistryObject; calling it eagerly here would fail.
        return ModItems.ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    /**
     * Must be given the mod event bus during mod construction; this is also the first use of
     * ModBlocks there, so it loads the fields that register the block items.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
