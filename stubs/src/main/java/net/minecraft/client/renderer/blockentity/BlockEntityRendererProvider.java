// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from the renderer context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create(Context) */
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Holds only the model set, unlike Minecraft's context, which also supplies the render
     * dispatchers and the font.
     */
    class Context {
        private final EntityModelSet modelSet;

        public Context(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        /** bakeLayer(ModelLayerLocation) */
        public ModelPart m_173582_(ModelLayerLocation layer) {
            return modelSet.m_171103_(layer);
        }
    }
}
