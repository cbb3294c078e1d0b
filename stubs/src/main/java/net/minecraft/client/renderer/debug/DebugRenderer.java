// Stand-in for Minecraft's DebugRenderer: debug drawing helpers; they draw nothing.
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;

public class DebugRenderer {
    /** renderFilledBox(PoseStack, MultiBufferSource, BlockPos, float, float, float, float, float) */
    public static void m_269371_(PoseStack pose, MultiBufferSource buffers, BlockPos pos, float grow, float r, float g,
            float b, float a) {
    }
}
