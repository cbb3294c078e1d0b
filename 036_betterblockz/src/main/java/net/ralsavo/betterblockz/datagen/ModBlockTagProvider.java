/*
 * Generates block tag data for the "betterblockz" namespace, and all of it goes into the single
 * tag BlockTags.f_144282_. m_6577_ first adds six named blocks from ModBlocks. It then adds every
 * block in each ModBlocks.VARIANTS array, and finally every block in ModBlocks.CYBERLIGHT_ALL.
 * Each entry is read through RegistryObject.get(), so the blocks must already be registered when
 * this provider runs.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModBlockTagProvider extends BlockTagsProvider {

    public ModBlockTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "betterblockz", existingFileHelper);
    }

    @Override
    protected void m_6577_(@NotNull HolderLookup.Provider provider) {
        // The six fixed blocks go in as one varargs call, while the loops below add the generated
        // sets to the same tag one block at a time.
        this.m_206424_(BlockTags.f_144282_).m_255179_(
                ModBlocks.DIRT_BLOCKZ.get(),
                ModBlocks.STONE_BLOCKZ.get(),
                ModBlocks.Z_MOVING.get(),
                ModBlocks.AURORA_BLOCKZ.get(),
                ModBlocks.FLAT_LAMP.get(),
                ModBlocks.BLOCKZ_CORE.get()
        );

        // Variant blocks
        for (Map.Entry<String, RegistryObject<Block>[]> entry : ModBlocks.VARIANTS.entrySet()) {
            // The map keys are ignored here, so any "cyberlight_secret" entry in VARIANTS is
            // tagged as well, even though the creative tab skips it.
            for (RegistryObject<Block> block : entry.getValue()) {
                this.m_206424_(BlockTags.f_144282_).m_255245_(block.get());
            }
        }

        // Cyberlight
        for (RegistryObject<Block> block : ModBlocks.CYBERLIGHT_ALL) {
            this.m_206424_(BlockTags.f_144282_).m_255245_(block.get());
        }
    }
}
