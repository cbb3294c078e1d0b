/*
 * Draws, for each side of a GarroRenBlockEntity that carries a cover, a flat textured square just
 * outside that face of the block. The per-frame entry point asks the entity's cover holder for the
 * cover on each direction, finds a sprite by reflecting over the fields of that cover's renderer,
 * and hands it to renderFaceOverlay, which builds one quad through quad and vertex. Nothing is
 * cached between frames, so the sprite lookup runs again for every covered side on every call. A
 * side is skipped without error whenever no cover or no usable sprite is found.
 */
package com.garroren.client;

import com.garroren.blockentity.GarroRenBlockEntity;
import com.garroren.gtceu.GarroRenCoverHolder;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.client.renderer.cover.ICoverRenderer;
import com.gregtechceu.gtceu.utils.GTUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class GarroRenCoverRenderer implements BlockEntityRenderer<GarroRenBlockEntity> {

    /**
     * The context is not kept, and the renderer holds no fields.
     */
    public GarroRenCoverRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(
            GarroRenBlockEntity entity, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, int packedOverlay) {

        GarroRenCoverHolder holder = entity.getCoverHolder();
        // An entity without a cover holder draws nothing at all.
        if (holder == null) return;

        for (Direction face : GTUtil.DIRECTIONS) {
            CoverBehavior cover = holder.getCoverAtSide(face);
            if (cover == null) continue;

            TextureAtlasSprite sprite = getCoverSprite(cover);
            // A cover whose renderer exposes no usable sprite field gets no overlay rather than a
            // placeholder.
            if (sprite == null) continue;

            renderFaceOverlay(poseStack, buffer, face, sprite, packedLight, packedOverlay);
        }
    }

    /**
     * Finds a sprite for the cover by:
     *   1. Getting the ICoverRenderer supplier
     *   2. Inspecting its declared fields for a TextureAtlasSprite (duck-typing)
     * Returns null if none is found or anything fails.
     */
    private static TextureAtlasSprite getCoverSprite(CoverBehavior cover) {
        // Any failure, such as a null cover definition or a field that cannot be made accessible,
        // is caught at the end and turns into a null result.
        try {
            Supplier<ICoverRenderer> rendererSupplier = cover.coverDefinition.getCoverRenderer();
            if (rendererSupplier == null) return null;

            Object renderer = rendererSupplier.get();
            if (renderer == null) return null;

            // Walk the class hierarchy looking for a TextureAtlasSprite field
            Class<?> cls = renderer.getClass();
            while (cls != null && cls != Object.class) {
                for (Field f : cls.getDeclaredFields()) {
                    // Any field whose declared type is the sprite class or a subclass qualifies;
                    // fields of the renderer's own class are searched before those of each
                    // superclass, and within one class the order is whatever getDeclaredFields
                    // returns, so with several sprite fields the first non-null match wins.
                    if (TextureAtlasSprite.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        Object val = f.get(renderer);
                        if (val instanceof TextureAtlasSprite s) {
                            // A sprite whose m_245424_() result is null is passed over and the
                            // search continues with the next field.
                            if (s.m_245424_() != null) return s;
                        }
                    }
                }
                cls = cls.getSuperclass();
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static void renderFaceOverlay(
            PoseStack poseStack, MultiBufferSource buffer,
            Direction face, TextureAtlasSprite sprite,
            int light, int overlay) {

        // Each quad sits this far outside the 0 to 1 range spanned by its other coordinates, e.g.
        // the UP quad lies at y = 1.0625625, so it does not share a plane with the block's own
        // face.
        float offset = 0.0625625f;

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110463_());
        // The call to m_85836_ here and m_85849_ at the end enclose all drawing for the face;
        // nothing between them changes poseStack itself.
        poseStack.m_85836_();

        Matrix4f mat  = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        // The sprite's four bounds are stretched once across the whole quad, with no tiling or
        // cropping.
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();

        // Each case lists corners 0 to 3 as x,y,z triples on that face's plane, then the same UV
        // bounds, then the face's unit normal, e.g. EAST uses x = 1.0625625 and normal (1,0,0).
        switch (face) {
            case UP -> quad(consumer, mat, norm, light, overlay,
                    0f,1f+offset,0f, 1f,1f+offset,0f, 1f,1f+offset,1f, 0f,1f+offset,1f,
                    u0,v0,u1,v1, 0,1,0);
            case DOWN -> quad(consumer, mat, norm, light, overlay,
                    0f,-offset,1f, 1f,-offset,1f, 1f,-offset,0f, 0f,-offset,0f,
                    u0,v0,u1,v1, 0,-1,0);
            case NORTH -> quad(consumer, mat, norm, light, overlay,
                    1f,1f,-offset, 0f,1f,-offset, 0f,0f,-offset, 1f,0f,-offset,
                    u0,v0,u1,v1, 0,0,-1);
            case SOUTH -> quad(consumer, mat, norm, light, overlay,
                    0f,1f,1f+offset, 1f,1f,1f+offset, 1f,0f,1f+offset, 0f,0f,1f+offset,
                    u0,v0,u1,v1, 0,0,1);
            case WEST -> quad(consumer, mat, norm, light, overlay,
                    -offset,1f,0f, -offset,1f,1f, -offset,0f,1f, -offset,0f,0f,
                    u0,v0,u1,v1, -1,0,0);
            case EAST -> quad(consumer, mat, norm, light, overlay,
                    1f+offset,1f,1f, 1f+offset,1f,0f, 1f+offset,0f,0f, 1f+offset,0f,1f,
                    u0,v0,u1,v1, 1,0,0);
        }

        poseStack.m_85849_();
    }

    private static void quad(VertexConsumer c, Matrix4f mat, Matrix3f norm,
            int light, int overlay,
            float x0, float y0, float z0, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3,
            float u0, float v0, float u1, float v1,
            float nx, float ny, float nz) {
        // Corners are emitted in reverse order, 3 down to 0, each with a fixed UV corner: 3 gets
        // (u0,v1), 2 gets (u1,v1), 1 gets (u1,v0), 0 gets (u0,v0); for UP this puts (u0,v0) at
        // x=0, z=0 and (u1,v1) at x=1, z=1.
        vertex(c, mat, norm, x3,y3,z3, u0,v1, light,overlay, nx,ny,nz);
        vertex(c, mat, norm, x2,y2,z2, u1,v1, light,overlay, nx,ny,nz);
        vertex(c, mat, norm, x1,y1,z1, u1,v0, light,overlay, nx,ny,nz);
        vertex(c, mat, norm, x0,y0,z0, u0,v0, light,overlay, nx,ny,nz);
    }

    private static void vertex(VertexConsumer c, Matrix4f mat, Matrix3f norm,
            float x, float y, float z, float u, float v,
            int light, int overlay, float nx, float ny, float nz) {
        // Every vertex is opaque white, 255 in all four channels, so the sprite's own colours show
        // unchanged, and all four corners of a quad share the same light, overlay and normal.
        c.m_252986_(mat, x, y, z)
         .m_6122_(255, 255, 255, 255)
         .m_7421_(u, v)
         .m_86008_(overlay)
         .m_85969_(light)
         .m_252939_(norm, nx, ny, nz)
         .m_5752_();
    }
}
