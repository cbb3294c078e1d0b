// Stand-in for Minecraft's Model: a model; rendering it draws nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public abstract class Model {
    /** renderToBuffer(PoseStack, VertexConsumer, int, int, float, float, float, float) */
    public abstract void m_7695_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay, float r,
            float g, float b, float a);
}
