// Stand-in for Minecraft's BlockEntityRenderer: renders a block entity (nothing is drawn).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render(T, float, PoseStack, MultiBufferSource, int, int) */
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay);

    /** shouldRenderOffScreen(T) */
    default boolean m_5932_(T blockEntity) {
        return false;
    }

}
