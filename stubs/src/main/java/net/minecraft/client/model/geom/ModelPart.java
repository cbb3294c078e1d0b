// Stand-in for Minecraft's ModelPart: a model part with its pose fields, visibility and named children; rendering
// it draws nothing.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    /** x */
    public float f_104200_;
    /** y */
    public float f_104201_;
    /** z */
    public float f_104202_;
    /** xRot */
    public float f_104203_;
    /** yRot */
    public float f_104204_;
    /** zRot */
    public float f_104205_;
    /** xScale */
    public float f_233553_ = 1.0F;
    /** yScale */
    public float f_233554_ = 1.0F;
    /** zScale */
    public float f_233555_ = 1.0F;
    /** visible */
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children;

    public ModelPart(Map<String, ModelPart> children) {
        this.children = children;
    }

    /** getChild(String) */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }



    /** render(PoseStack, VertexConsumer, int, int) */
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay) {
    }
}
