/*
 * Draws the Duo model as flat-coloured boxes into one material buffer, taking every box from
 * DuoModelGeometry.BOXES. render walks the groups in enum order and draws each group inside its
 * own pushed pose. Only BODY_RIGHT gets a fold transform, driven by the open fraction, so the
 * right half swings while the left half and hinge stay put. draw turns each box into six quads and
 * passes them to face, which emits the vertices.
 */
package com.syvatro.newphone.client.duo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Immediate vertex rendering for the Duo model. */
public final class DuoMesh {
    private static final ResourceLocation MATERIAL =
            new ResourceLocation("newphone", "textures/item/iphone_duo_material.png");

    private DuoMesh() {}

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float open) {
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(MATERIAL));
        for (DuoModelGeometry.Group group : DuoModelGeometry.Group.values()) {
            // Each group gets its own pushed pose, popped after its boxes, so the right body's
            // fold transform never reaches the groups after it.
            pose.m_85836_();
            if (group == DuoModelGeometry.Group.BODY_RIGHT) {
                // The open value is clamped to 0..1 and inverted; for example open 0.25 gives
                // closedness 0.75, a 9-unit shift along z and a -135 degree turn, while open 1
                // leaves the half flat.
                float closedness = 1.0F - Math.max(0.0F, Math.min(1.0F, open));
                pose.m_252880_(0.0F, 0.0F, 12.0F * closedness);
                pose.m_252781_(Axis.f_252436_.m_252977_(-180.0F * closedness));
            }
            for (DuoModelGeometry.Box box : DuoModelGeometry.BOXES) {
                if (box.group() == group) {
                    draw(consumer, pose.m_85850_(), box, light, overlay);
                }
            }
            pose.m_85849_();
        }
    }

    /**
     * The box's far corners are its origin plus its size; each face call passes an outward unit
     * normal and four corners in winding order.
     */
    private static void draw(VertexConsumer c, PoseStack.Pose p, DuoModelGeometry.Box b, int light, int overlay) {
        float x = b.x();
        float y = b.y();
        float z = b.z();
        float r = x + b.width();
        float bottom = y + b.height();
        float back = z + b.depth();

        face(c, p, b.color(), light, overlay, 0F, 0F, 1F, x, y, back, r, y, back, r, bottom, back, x, bottom, back);
        face(c, p, b.color(), light, overlay, 0F, 0F, -1F, r, y, z, x, y, z, x, bottom, z, r, bottom, z);
        face(c, p, b.color(), light, overlay, -1F, 0F, 0F, x, y, z, x, y, back, x, bottom, back, x, bottom, z);
        face(c, p, b.color(), light, overlay, 1F, 0F, 0F, r, y, back, r, y, z, r, bottom, z, r, bottom, back);
        face(c, p, b.color(), light, overlay, 0F, -1F, 0F, x, y, z, r, y, z, r, y, back, x, y, back);
        face(c, p, b.color(), light, overlay, 0F, 1F, 0F, x, bottom, back, r, bottom, back, r, bottom, z, x, bottom, z);
    }

    private static void face(
            VertexConsumer c, PoseStack.Pose p, int color, int light, int overlay,
            float nx, float ny, float nz, float... v) {
        // Reads exactly twelve floats, four corners of three coordinates, which every call in draw
        // supplies.
        for (int i = 0; i < 12; i += 3) {
            // The texture coordinate is fixed at the centre, alpha is forced to 255 and the
            // colour's top byte is ignored; red, green and blue come from bits 16-23, 8-15 and
            // 0-7, so 0xFF757C86 gives 117, 124, 134.
            c.m_252986_(p.m_252922_(), v[i], v[i + 1], v[i + 2])
                    .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, 255)
                    .m_7421_(0.5F, 0.5F)
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(p.m_252943_(), nx, ny, nz)
                    .m_5752_();
        }
    }
}
