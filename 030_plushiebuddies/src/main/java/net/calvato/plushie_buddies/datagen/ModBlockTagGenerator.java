/*
 * Generates block tag data for plushie_buddies. m_6577_ puts 77 plushie blocks into
 * ModTags.Blocks.PLUSHIE_BLOCK through m_206424_ and m_255179_, and m_6055_ labels the provider.
 * The lookup provider future passes straight to BlockTagsProvider; the block list itself does not
 * read pProvider.
 */
package net.calvato.plushie_buddies.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.util.ModTags;

import org.jetbrains.annotations.Nullable;

public class ModBlockTagGenerator extends BlockTagsProvider {
    /**
     * existingFileHelper may be null, as its annotation allows, and goes to the parent unchanged.
     */
    public ModBlockTagGenerator(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "plushie_buddies", existingFileHelper);
    }

    /**
     * Runs during data generation after the registries are filled, which is why each ModBlocks
     * entry can be resolved with get() here.
     */
    @Override
    protected void m_6577_(HolderLookup.Provider pProvider) {

        // All 77 plushie blocks go into the tag in one call; the workbench is not among them. A
        // new plushie block needs an entry here and a complexBlock line in ModItemModelProvider,
        // because both lists hold the same 77 blocks, each in its own order.
        m_206424_(ModTags.Blocks.PLUSHIE_BLOCK)
                .m_255179_(ModBlocks.Plushie_Allay.get(),
                ModBlocks.Plushie_Axolotl.get(),
                ModBlocks.Plushie_Bat.get(),
                ModBlocks.Plushie_Bee.get(),
                ModBlocks.Plushie_Camel.get(),
                ModBlocks.Plushie_Cat.get(),
                ModBlocks.Plushie_Chicken.get(),
                ModBlocks.Plushie_Cow.get(),
                ModBlocks.Plushie_Creeper.get(),
                ModBlocks.Plushie_Dolphin.get(),
                ModBlocks.Plushie_Donkey.get(),
                ModBlocks.Plushie_Ender_Dragon.get(),
                ModBlocks.Plushie_Enderman.get(),
                ModBlocks.Plushie_Fox.get(),
                ModBlocks.Plushie_Frog.get(),
                ModBlocks.Plushie_Ghast.get(),
                ModBlocks.Plushie_Goat.get(),
                ModBlocks.Plushie_Horse.get(),
                ModBlocks.Plushie_Mooshroom.get(),
                ModBlocks.Plushie_Panda.get(),
                ModBlocks.Plushie_Parrot.get(),
                ModBlocks.Plushie_Phantom.get(),
                ModBlocks.Plushie_Pig.get(),
                ModBlocks.Plushie_Polar_Bear.get(),
                ModBlocks.Plushie_Pufferfish.get(),
                ModBlocks.Plushie_Rabbit.get(),
                ModBlocks.Plushie_Sheep.get(),
                ModBlocks.Plushie_Skeleton.get(),
                ModBlocks.Plushie_Skeleton_Horse.get(),
                ModBlocks.Plushie_Sniffer.get(),
                ModBlocks.Plushie_Spider.get(),
                ModBlocks.Plushie_Squid.get(),
                ModBlocks.Plushie_Iron_Golem.get(),
                ModBlocks.Plushie_Turtle.get(),
                ModBlocks.Plushie_Trader_Lama.get(),
                ModBlocks.Plushie_Villager.get(),
                ModBlocks.Plushie_Warden.get(),
                ModBlocks.Plushie_Wandering_Trader.get(),
                ModBlocks.Plushie_Witch.get(),
                ModBlocks.Plushie_Wither.get(),
                ModBlocks.Plushie_Wither_Skeleton.get(),
                ModBlocks.Plushie_Wolf.get(),
                ModBlocks.Plushie_Zoglin.get(),
                ModBlocks.Plushie_Zombie.get(),
                ModBlocks.Plushie_Zombie_Villager.get(),
                ModBlocks.Plushie_Evoker.get(),
                ModBlocks.Plushie_Pillager.get(),
                ModBlocks.Plushie_Peter.get(),
                ModBlocks.Plushie_Ravanger.get(),
                ModBlocks.Plushie_Vex.get(),
                ModBlocks.Plushie_Vindicator.get(),
                ModBlocks.Plushie_Blaze.get(),
                ModBlocks.Plushie_Drowned.get(),
                ModBlocks.Plushie_Hoglin.get(),
                ModBlocks.Plushie_Husk.get(),
                ModBlocks.Plushie_Magma_Cube.get(),
                ModBlocks.Plushie_Piglin.get(),
                ModBlocks.Plushie_Piglin_Brute.get(),
                ModBlocks.Plushie_Stray.get(),
                ModBlocks.Plushie_Strider.get(),
                ModBlocks.Plushie_Zombified_Piglin.get(),
                ModBlocks.Plushie_Armadillo.get(),
                ModBlocks.Plushie_Breeze.get(),
                ModBlocks.Plushie_Cave_Spider.get(),
                ModBlocks.Plushie_Glow_Squid.get(),
                ModBlocks.Plushie_Guardian.get(),
                ModBlocks.Plushie_Llama.get(),
                ModBlocks.Plushie_Mule.get(),
                ModBlocks.Plushie_Shulker.get(),
                ModBlocks.Plushie_Slime.get(),
                ModBlocks.Plushie_Elder_Guardian.get(),
                ModBlocks.Plushie_Darth_Vader.get(),
                ModBlocks.Plushie_Emperor.get(),
                ModBlocks.Plushie_Yoga.get(),
                ModBlocks.Plushie_Storm_Soldier.get(),
                ModBlocks.Plushie_Dan_Rolo.get(),
                ModBlocks.Plushie_Chewie.get())
        ;
    }
    @Override
    public String m_6055_() {
        // Label returned from m_6055_; it differs from the item tag provider's Item Tags.
        return "Block Tags";
    }
}
