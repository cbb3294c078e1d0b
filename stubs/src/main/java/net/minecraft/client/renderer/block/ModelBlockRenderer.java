// Stand-in for Minecraft's ModelBlockRenderer: renders block models; draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    /** renderModel(Pose, VertexConsumer, BlockState, BakedModel, float, float, float, int, int) */
    public void m_111067_(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float r, float g,
            float b, int packedLight, int packedOverlay) {
    }
}
