// Stand-in for Minecraft's BlockRenderDispatcher: block models (the model manager's) and the model renderer.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager modelManager;
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

    public BlockRenderDispatcher(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    /** getBlockModel(BlockState) */
    public BakedModel m_110910_(BlockState state) {
        // The state is ignored, so every state gets the same model, unlike Minecraft, which gives
        // each state its own model.
        return modelManager.m_119422_();
    }

    /** getModelRenderer() */
    public ModelBlockRenderer m_110937_() {
        return modelRenderer;
    }
}
