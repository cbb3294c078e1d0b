/*
 * Supplies block loot for the mod. m_245660_ passes the six fixed core blocks, each block of every
 * ModBlocks.VARIANTS list and each CYBERLIGHT_ALL entry to m_245724_. getKnownBlocks reports every
 * block registered through ModBlocks.BLOCKS as the set to cover.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.ModBlocks;

import org.jetbrains.annotations.NotNull;

public class ModBlockLootTableProvider extends BlockLootSubProvider {
    public ModBlockLootTableProvider() {
        super(Set.of(), FeatureFlags.f_244280_.m_247355_());
    }

    @Override
    protected void m_245660_() {
        // Core blocks
        this.m_245724_(ModBlocks.DIRT_BLOCKZ.get());
        this.m_245724_(ModBlocks.STONE_BLOCKZ.get());
        this.m_245724_(ModBlocks.Z_MOVING.get());
        this.m_245724_(ModBlocks.AURORA_BLOCKZ.get());
        this.m_245724_(ModBlocks.FLAT_LAMP.get());
        this.m_245724_(ModBlocks.BLOCKZ_CORE.get());

        // Multi-color and variant blocks
        for (var entry : ModBlocks.VARIANTS.entrySet()) {
            // Each group's registry objects are resolved with get() here, so the blocks must
            // already be registered when this runs.
            for (var block : entry.getValue()) {
                this.m_245724_(block.get());
            }
        }

        // Cyberlight set
        for (var block : ModBlocks.CYBERLIGHT_ALL) {
            this.m_245724_(block.get());
        }
    }

    @Override
    protected @NotNull Iterable<Block> getKnownBlocks() {
        // Resolves every entry of ModBlocks.BLOCKS into a list, so the known set follows the
        // registry rather than the calls made above.
        return ModBlocks.BLOCKS.getEntries().stream()
                .map(RegistryObject::get)
                .collect(Collectors.toList());
    }
}
