/*
 * Generates item model files for plushie_buddies. Through complexBlock, each of the 77 plushie
 * blocks and the workbench gets an item model that inherits its block model. Through simpleItem,
 * the four crafting items (fabric, sewing needle, stuffing and thread) get flat item/generated
 * models with a single texture layer. Both helpers name the output after the registry path, so
 * names must match the block model and texture files already in the resources.
 */
package net.calvato.plushie_buddies.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.item.ModItems;

public class ModItemModelProvider extends ItemModelProvider {
    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "plushie_buddies", existingFileHelper);
    }

    /**
     * ExistingFileHelper checks each parent model and texture reference, so a missing file stops
     * data generation instead of producing a model that points at nothing.
     */
    @Override
    protected void registerModels() {

        // The order of these lines has no effect on the output, since each call writes its own
        // file.
        complexBlock(ModBlocks.Plushie_Allay.get());
        complexBlock(ModBlocks.Plushie_Axolotl.get());
        complexBlock(ModBlocks.Plushie_Bee.get());
        complexBlock(ModBlocks.Plushie_Chicken.get());
        complexBlock(ModBlocks.Plushie_Cow.get());
        complexBlock(ModBlocks.Plushie_Fox.get());
        complexBlock(ModBlocks.Plushie_Parrot.get());
        complexBlock(ModBlocks.Plushie_Pig.get());
        complexBlock(ModBlocks.Plushie_Sheep.get());
        complexBlock(ModBlocks.Plushie_Turtle.get());
        complexBlock(ModBlocks.Plushie_Camel.get());
        complexBlock(ModBlocks.Plushie_Cat.get());
        complexBlock(ModBlocks.Plushie_Creeper.get());
        complexBlock(ModBlocks.Plushie_Dolphin.get());
        complexBlock(ModBlocks.Plushie_Donkey.get());
        complexBlock(ModBlocks.Plushie_Ender_Dragon.get());
        complexBlock(ModBlocks.Plushie_Enderman.get());
        complexBlock(ModBlocks.Plushie_Frog.get());
        complexBlock(ModBlocks.Plushie_Ghast.get());
        complexBlock(ModBlocks.Plushie_Goat.get());
        complexBlock(ModBlocks.Plushie_Horse.get());
        complexBlock(ModBlocks.Plushie_Mooshroom.get());
        complexBlock(ModBlocks.Plushie_Panda.get());
        complexBlock(ModBlocks.Plushie_Polar_Bear.get());
        complexBlock(ModBlocks.Plushie_Pufferfish.get());
        complexBlock(ModBlocks.Plushie_Rabbit.get());
        complexBlock(ModBlocks.Plushie_Skeleton_Horse.get());
        complexBlock(ModBlocks.Plushie_Sniffer.get());
        complexBlock(ModBlocks.Plushie_Squid.get());
        complexBlock(ModBlocks.Plushie_Wolf.get());
        complexBlock(ModBlocks.Plushie_Bat.get());
        complexBlock(ModBlocks.Plushie_Phantom.get());
        complexBlock(ModBlocks.Plushie_Skeleton.get());
        complexBlock(ModBlocks.Plushie_Spider.get());
        complexBlock(ModBlocks.Plushie_Warden.get());
        complexBlock(ModBlocks.Plushie_Witch.get());
        complexBlock(ModBlocks.Plushie_Wither.get());
        complexBlock(ModBlocks.Plushie_Wither_Skeleton.get());
        complexBlock(ModBlocks.Plushie_Zoglin.get());
        complexBlock(ModBlocks.Plushie_Zombie.get());
        complexBlock(ModBlocks.Plushie_Trader_Lama.get());
        complexBlock(ModBlocks.Plushie_Villager.get());
        complexBlock(ModBlocks.Plushie_Wandering_Trader.get());
        complexBlock(ModBlocks.Plushie_Zombie_Villager.get());
        complexBlock(ModBlocks.Plushie_Iron_Golem.get());
        complexBlock(ModBlocks.Plushie_Evoker.get());
        complexBlock(ModBlocks.Plushie_Pillager.get());
        complexBlock(ModBlocks.Plushie_Ravanger.get());
        complexBlock(ModBlocks.Plushie_Vex.get());
        complexBlock(ModBlocks.Plushie_Vindicator.get());
        complexBlock(ModBlocks.Plushie_Blaze.get());
        complexBlock(ModBlocks.Plushie_Drowned.get());
        complexBlock(ModBlocks.Plushie_Hoglin.get());
        complexBlock(ModBlocks.Plushie_Husk.get());
        complexBlock(ModBlocks.Plushie_Magma_Cube.get());
        complexBlock(ModBlocks.Plushie_Piglin.get());
        complexBlock(ModBlocks.Plushie_Piglin_Brute.get());
        complexBlock(ModBlocks.Plushie_Stray.get());
        complexBlock(ModBlocks.Plushie_Strider.get());
        complexBlock(ModBlocks.Plushie_Zombified_Piglin.get());
        complexBlock(ModBlocks.Plushie_Armadillo.get());
        complexBlock(ModBlocks.Plushie_Breeze.get());
        complexBlock(ModBlocks.Plushie_Cave_Spider.get());
        complexBlock(ModBlocks.Plushie_Glow_Squid.get());
        complexBlock(ModBlocks.Plushie_Guardian.get());
        complexBlock(ModBlocks.Plushie_Llama.get());
        complexBlock(ModBlocks.Plushie_Mule.get());
        complexBlock(ModBlocks.Plushie_Shulker.get());
        complexBlock(ModBlocks.Plushie_Slime.get());
        complexBlock(ModBlocks.Plushie_Elder_Guardian.get());
        complexBlock(ModBlocks.Plushie_Peter.get());
        complexBlock(ModBlocks.Plushie_Darth_Vader.get());
        complexBlock(ModBlocks.Plushie_Emperor.get());
        complexBlock(ModBlocks.Plushie_Yoga.get());
        complexBlock(ModBlocks.Plushie_Dan_Rolo.get());
        complexBlock(ModBlocks.Plushie_Chewie.get());
        complexBlock(ModBlocks.Plushie_Storm_Soldier.get());

        // The workbench gets the same inheriting item model as the plushies, so a block model must
        // exist at plushie_buddies:block/ plus its registry path.
        complexBlock(ModBlocks.Workbench.get());


        // Items
        simpleItem(ModItems.FABRIC);
        simpleItem(ModItems.SEWING_NEEDLE);
        simpleItem(ModItems.STUFFING);
        simpleItem(ModItems.THREAD);
    }

    /**
     * Uses the block's registry path twice: as the item model name and inside the parent. A block
     * registered as plushie_cow would get item model plushie_cow with parent
     * plushie_buddies:block/plushie_cow.
     */
    private ItemModelBuilder complexBlock(Block block) {
        return withExistingParent(ForgeRegistries.BLOCKS.getKey(block).m_135815_(),
                new ResourceLocation("plushie_buddies", "block/" + ForgeRegistries.BLOCKS.getKey(block).m_135815_()));
    }

    /**
     * Builds a flat model from item/generated with layer0 set to plushie_buddies:item/ plus the
     * item's id path. An id path of thread gives the texture plushie_buddies:item/thread, which
     * must exist as a texture file.
     */
    private ItemModelBuilder simpleItem(RegistryObject<Item> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/generated"))
                .texture("layer0", new ResourceLocation("plushie_buddies", "item/" + item.getId().m_135815_()));
    }

    /**
     * Produces the same output as simpleItem but takes a block's registry object, so a block item
     * gets a flat sprite from the item texture folder instead of its block model.
     */
    private ItemModelBuilder simpleBlockItem(RegistryObject<Block> item) {
        return withExistingParent(item.getId().m_135815_(),
                new ResourceLocation("item/generated"))
                .texture("layer0", new ResourceLocation("plushie_buddies", "item/" + item.getId().m_135815_()));
    }
}
