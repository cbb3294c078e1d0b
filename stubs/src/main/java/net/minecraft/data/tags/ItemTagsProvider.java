// Stand-in for Minecraft's ItemTagsProvider: item tags, which may copy the entries of block tags.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
    private final CompletableFuture<TagsProvider.TagLookup<Block>> blockTags;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId, ExistingFileHelper existingFileHelper) {
        super(output, Registries.f_256913_, lookupProvider,
                item -> BuiltInRegistries.f_257033_.m_7854_(item).orElseThrow(), modId, existingFileHelper);
        // This stub never reads the field. Minecraft's provider waits on it to copy block tags
        // into item tags.
        this.blockTags = blockTags;
    }
}
