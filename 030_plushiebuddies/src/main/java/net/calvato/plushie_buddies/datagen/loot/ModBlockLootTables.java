/*
 * Declares the block loot tables for the mod: m_245660_ calls m_245724_ once per block, covering
 * every plushie and the workbench. getKnownBlocks tells BlockLootSubProvider which blocks must end
 * up with a table, namely every entry registered in ModBlocks.BLOCKS. BlockLootSubProvider checks
 * the tables it built against those known blocks, so a block registered in ModBlocks.BLOCKS
 * without a line in m_245660_ makes loot generation fail. When adding a block, the registry and
 * this list have to change together.
 */
package net.calvato.plushie_buddies.datagen.loot;

import java.util.Set;

import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;
import net.calvato.plushie_buddies.block.ModBlocks;

public class ModBlockLootTables extends BlockLootSubProvider {
    /**
     * Passes an empty set as BlockLootSubProvider's explosion-resistant item set, so no item here
     * gets that treatment. The feature flag set built from FeatureFlags is passed as the second
     * argument.
     */
    public ModBlockLootTables() {
        super(Set.of(), FeatureFlags.f_244280_.m_247355_());
    }

    /**
     * Each line builds the table for one block through m_245724_, with blank lines splitting the
     * blocks into three groups. The set of blocks named here has to match ModBlocks.BLOCKS one to
     * one, because getKnownBlocks is compared against the tables built here.
     */
    protected void m_245660_() {
        this.m_245724_(ModBlocks.Plushie_Allay.get());
        this.m_245724_(ModBlocks.Plushie_Axolotl.get());
        this.m_245724_(ModBlocks.Plushie_Bee.get());
        this.m_245724_(ModBlocks.Plushie_Chicken.get());
        this.m_245724_(ModBlocks.Plushie_Cow.get());
        this.m_245724_(ModBlocks.Plushie_Fox.get());
        this.m_245724_(ModBlocks.Plushie_Parrot.get());
        this.m_245724_(ModBlocks.Plushie_Pig.get());
        this.m_245724_(ModBlocks.Plushie_Sheep.get());
        this.m_245724_(ModBlocks.Plushie_Turtle.get());
        this.m_245724_(ModBlocks.Plushie_Camel.get());
        this.m_245724_(ModBlocks.Plushie_Cat.get());
        this.m_245724_(ModBlocks.Plushie_Creeper.get());
        this.m_245724_(ModBlocks.Plushie_Dolphin.get());
        this.m_245724_(ModBlocks.Plushie_Donkey.get());
        this.m_245724_(ModBlocks.Plushie_Ender_Dragon.get());
        this.m_245724_(ModBlocks.Plushie_Enderman.get());
        this.m_245724_(ModBlocks.Plushie_Frog.get());
        this.m_245724_(ModBlocks.Plushie_Ghast.get());
        this.m_245724_(ModBlocks.Plushie_Goat.get());
        this.m_245724_(ModBlocks.Plushie_Horse.get());
        this.m_245724_(ModBlocks.Plushie_Mooshroom.get());
        this.m_245724_(ModBlocks.Plushie_Panda.get());
        this.m_245724_(ModBlocks.Plushie_Polar_Bear.get());
        this.m_245724_(ModBlocks.Plushie_Pufferfish.get());
        this.m_245724_(ModBlocks.Plushie_Rabbit.get());
        this.m_245724_(ModBlocks.Plushie_Skeleton_Horse.get());
        this.m_245724_(ModBlocks.Plushie_Sniffer.get());
        this.m_245724_(ModBlocks.Plushie_Squid.get());
        this.m_245724_(ModBlocks.Plushie_Wolf.get());
        this.m_245724_(ModBlocks.Plushie_Bat.get());
        this.m_245724_(ModBlocks.Plushie_Phantom.get());
        this.m_245724_(ModBlocks.Plushie_Skeleton.get());
        this.m_245724_(ModBlocks.Plushie_Spider.get());
        this.m_245724_(ModBlocks.Plushie_Warden.get());
        this.m_245724_(ModBlocks.Plushie_Witch.get());
        this.m_245724_(ModBlocks.Plushie_Wither.get());
        this.m_245724_(ModBlocks.Plushie_Wither_Skeleton.get());
        this.m_245724_(ModBlocks.Plushie_Zoglin.get());
        this.m_245724_(ModBlocks.Plushie_Zombie.get());
        this.m_245724_(ModBlocks.Plushie_Trader_Lama.get());
        this.m_245724_(ModBlocks.Plushie_Villager.get());
        this.m_245724_(ModBlocks.Plushie_Wandering_Trader.get());
        this.m_245724_(ModBlocks.Plushie_Zombie_Villager.get());

        // The second group continues the mob plushies. Each block named here needs its own entry
        // in ModBlocks.BLOCKS and must not be listed elsewhere in this method.
        this.m_245724_(ModBlocks.Plushie_Iron_Golem.get());
        this.m_245724_(ModBlocks.Plushie_Vex.get());
        this.m_245724_(ModBlocks.Plushie_Vindicator.get());
        this.m_245724_(ModBlocks.Plushie_Ravanger.get());
        this.m_245724_(ModBlocks.Plushie_Pillager.get());
        this.m_245724_(ModBlocks.Plushie_Evoker.get());
        this.m_245724_(ModBlocks.Plushie_Blaze.get());
        this.m_245724_(ModBlocks.Plushie_Drowned.get());
        this.m_245724_(ModBlocks.Plushie_Hoglin.get());
        this.m_245724_(ModBlocks.Plushie_Husk.get());
        this.m_245724_(ModBlocks.Plushie_Magma_Cube.get());
        this.m_245724_(ModBlocks.Plushie_Piglin.get());
        this.m_245724_(ModBlocks.Plushie_Piglin_Brute.get());
        this.m_245724_(ModBlocks.Plushie_Stray.get());
        this.m_245724_(ModBlocks.Plushie_Strider.get());
        this.m_245724_(ModBlocks.Plushie_Zombified_Piglin.get());
        this.m_245724_(ModBlocks.Plushie_Slime.get());
        this.m_245724_(ModBlocks.Plushie_Armadillo.get());
        this.m_245724_(ModBlocks.Plushie_Breeze.get());
        this.m_245724_(ModBlocks.Plushie_Cave_Spider.get());
        this.m_245724_(ModBlocks.Plushie_Glow_Squid.get());
        this.m_245724_(ModBlocks.Plushie_Guardian.get());
        this.m_245724_(ModBlocks.Plushie_Llama.get());
        this.m_245724_(ModBlocks.Plushie_Mule.get());
        this.m_245724_(ModBlocks.Plushie_Shulker.get());
        this.m_245724_(ModBlocks.Plushie_Elder_Guardian.get());

        // The last group holds the remaining plushies and ends with Workbench, which gets its
        // table from the same m_245724_ call as the plushies.
        this.m_245724_(ModBlocks.Plushie_Peter.get());
        this.m_245724_(ModBlocks.Plushie_Darth_Vader.get());
        this.m_245724_(ModBlocks.Plushie_Emperor.get());
        this.m_245724_(ModBlocks.Plushie_Yoga.get());
        this.m_245724_(ModBlocks.Plushie_Chewie.get());
        this.m_245724_(ModBlocks.Plushie_Dan_Rolo.get());
        this.m_245724_(ModBlocks.Plushie_Storm_Soldier.get());
        this.m_245724_(ModBlocks.Workbench.get());

    }

    /**
     * The receiver expression before ::iterator is evaluated once, when this method runs, so the
     * returned Iterable wraps a single stream. It can be iterated only once: calling iterator() a
     * second time on that already used stream throws IllegalStateException. Callers that need a
     * second pass must call getKnownBlocks again.
     */
    protected Iterable<Block> getKnownBlocks() {
        return ModBlocks.BLOCKS.getEntries().stream().map(RegistryObject::get)::iterator;
    }
}
