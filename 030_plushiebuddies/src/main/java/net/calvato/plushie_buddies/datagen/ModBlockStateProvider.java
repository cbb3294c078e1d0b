/*
 * Block state and model generator for the plushie_buddies namespace. Its helpers build a block's
 * item model either from a block model path or from a cube-all model.
 */
package net.calvato.plushie_buddies.datagen;

import net.minecraft.data.PackOutput;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockStateProvider extends BlockStateProvider {
    public ModBlockStateProvider(PackOutput output, ExistingFileHelper exFileHelper) {
        super(output, "plushie_buddies", exFileHelper);
    }

    @Override
    protected void registerStatesAndModels() {
    }

    /**
     * The model path is plushie_buddies:block/, then the m_135815_ value of the block's registry
     * key, then appendix; a key value lamp with appendix _on gives plushie_buddies:block/lamp_on.
     * UncheckedModelFile does not check that this model exists.
     */
    private void blockItem(RegistryObject<Block> blockRegistryObject, String appendix) {
        simpleBlockItem(blockRegistryObject.get(), new ModelFile.UncheckedModelFile("plushie_buddies:block/"
                + ForgeRegistries.BLOCKS.getKey(blockRegistryObject.get()).m_135815_() + appendix));
    }

    private void blockItem(RegistryObject<Block> blockRegistryObject) {
        simpleBlockItem(blockRegistryObject.get(), new ModelFile.UncheckedModelFile("plushie_buddies:block/"
                + ForgeRegistries.BLOCKS.getKey(blockRegistryObject.get()).m_135815_()));
    }

    /**
     * Writes a cube-all block model, its block state and a matching item model in a single call.
     */
    private void blockWithItem(RegistryObject<Block> blockRegistryObject) {
        simpleBlockWithItem(blockRegistryObject.get(), cubeAll(blockRegistryObject.get()));
    }
}
