/*
 * Generates item model files for "betterblockz". registerModels calls handheldItem for the two
 * ModItems tools. handheldItem resolves each item's registry path through getName and builds a
 * model with parent item/handheld and a layer0 texture at item/<path> in the mod's namespace.
 * simpleItem works the same way with parent item/generated, but nothing here calls it.
 */
package net.ralsavo.betterblockz.datagen;

import java.util.Objects;

import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.ralsavo.betterblockz.item.ModItems;

import org.jetbrains.annotations.NotNull;

public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "betterblockz", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        handheldItem(ModItems.OMNI_SPADE.get());
        handheldItem(ModItems.BLOCK_DISCONNECT.get());
    }

    private String getName(Item item) {
        // If getKey returns null, requireNonNull throws a NullPointerException instead of passing
        // a null name on.
        return Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(item)).m_135815_();
    }

    public @NotNull ItemModelBuilder handheldItem(Item item) {
        String id = getName(item);
        // For an item registered as omni_spade, this writes model omni_spade with parent
        // minecraft:item/handheld and texture betterblockz:item/omni_spade.
        return withExistingParent(id, mcLoc("item/handheld")).texture("layer0", modLoc("item/" + id));
    }

    public @NotNull ItemModelBuilder simpleItem(Item item) {
        String id = getName(item);
        return withExistingParent(id, mcLoc("item/generated")).texture("layer0", modLoc("item/" + id));
    }
}
