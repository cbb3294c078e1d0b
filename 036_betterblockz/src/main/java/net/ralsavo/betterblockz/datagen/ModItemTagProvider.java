/*
 * Generates item tag data for "betterblockz" using four tag keys in the "c" namespace, and m_6577_
 * gives each of them one vanilla item. The constructor needs the ModBlockTagProvider instance and
 * passes its m_274426_ value to the superclass. As a result, the block tag provider has to be
 * constructed first.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;

public class ModItemTagProvider extends ItemTagsProvider {

    /**
     * These public static final keys let other classes refer to the same tags. Their namespace is
     * "c", not the mod's own, so for example COPPER_INGOTS names c:ingots/copper.
     */
    public static final TagKey<Item> COPPER_INGOTS = ItemTags.create(new ResourceLocation("c", "ingots/copper"));
    public static final TagKey<Item> IRON_INGOTS = ItemTags.create(new ResourceLocation("c", "ingots/iron"));
    public static final TagKey<Item> GOLD_INGOTS = ItemTags.create(new ResourceLocation("c", "ingots/gold"));
    public static final TagKey<Item> DIAMOND_GEMS = ItemTags.create(new ResourceLocation("c", "gems/diamond"));

    public ModItemTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                              ModBlockTagProvider blockTagProvider, @Nullable ExistingFileHelper existingFileHelper) {
        // The block tag provider is used only for its m_274426_ value, which becomes the
        // superclass's third argument.
        super(output, lookupProvider, blockTagProvider.m_274426_(), "betterblockz", existingFileHelper);
    }

    @Override
    protected void m_6577_(HolderLookup.Provider provider) {
        // Each tag receives exactly one Items entry from this provider, so adding another item to
        // a tag means another m_255245_ call on that tag's builder.
        this.m_206424_(COPPER_INGOTS).m_255245_(Items.f_151052_);
        this.m_206424_(IRON_INGOTS).m_255245_(Items.f_42416_);
        this.m_206424_(GOLD_INGOTS).m_255245_(Items.f_42417_);
        this.m_206424_(DIAMOND_GEMS).m_255245_(Items.f_42415_);
    }
}
