package com.eltavia.client;

import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.client.renderer.cover.ICoverRenderer;
import com.gregtechceu.gtceu.utils.GTUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Generic BlockEntityRenderer overlay that draws face covers on top of any GT machine.
 *
 * <p>Uses pure TESR (TextureAtlasSprite + a block RenderType) — no baked quads, no model
 * injection.
 *
 * <p>The sprite is extracted from the CoverBehavior's ICoverRenderer by a lightweight
 * reflection lookup of its TextureAtlasSprite fields.
 *
 * <p>Generic over the BlockEntity type.  Caller supplies a {@link CoverHolderGetter} lambda to extract
 * the EltaViaCoverHolder from the BE.
 */
@OnlyIn(Dist.CLIENT)
public class CoverOverlayRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    @FunctionalInterface
    public interface CoverHolderGetter<T extends BlockEntity> {
        EltaViaCoverHolder get(T be);
    }

    private final CoverHolderGetter<T> holderGetter;

    public CoverOverlayRenderer(BlockEntityRendererProvider.Context ctx,
                                CoverHolderGetter<T> holderGetter) {
        this.holderGetter = holderGetter;
    }

    @Override
    public void m_6922_(T be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // The getter may return null for block entities without covers; those render nothing.
        EltaViaCoverHolder holder = holderGetter.get(be);
        if (holder == null) return;

        // Each side is handled on its own, so a cover without a usable sprite only drops that
        // face.
        for (Direction face : GTUtil.DIRECTIONS) {
            CoverBehavior cover = holder.getCoverAtSide(face);
            if (cover == null) continue;

            TextureAtlasSprite sprite = getCoverSprite(cover);
            if (sprite == null) continue;

            renderFaceOverlay(poseStack, buffer, face, sprite, packedLight, packedOverlay);
        }
    }

    // ── Sprite extraction ─────────────────────────────────────────────────────

    /**
     * Gets the TextureAtlasSprite for a cover via reflection on its renderer.
     * Returns the first non-null sprite field, or null.
     */
    private static TextureAtlasSprite getCoverSprite(CoverBehavior cover) {
        try {
            // The sprite comes from whichever renderer the cover definition supplies; either step
            // may yield null.
            Supplier<ICoverRenderer> rendererSupplier = cover.coverDefinition.getCoverRenderer();
            if (rendererSupplier == null) return null;
            Object renderer = rendererSupplier.get();
            if (renderer == null) return null;

            // Walk the declared fields of the renderer's class looking for a sprite
            for (Field f : renderer.getClass().getDeclaredFields()) {
                if (TextureAtlasSprite.class.isAssignableFrom(f.getType())) {
                    // Needed to read private fields; this can throw, which the catch below turns
                    // into "no sprite".
                    f.setAccessible(true);
                    Object val = f.get(renderer);
                    if (val instanceof TextureAtlasSprite s) return s;
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    // ── Face overlay quad ─────────────────────────────────────────────────────

    /**
     * Renders a quad just outside the given face using the cover's sprite.
     * Uses the machine's packed light and overlay.
     */
    private static void renderFaceOverlay(PoseStack poseStack, MultiBufferSource buffer,
                                          Direction face, TextureAtlasSprite sprite,
                                          int light, int overlay) {
        // 0.0625625 is just over 1/16 of a block, so the quad sits that far outside the face.
        float o = 0.0625625F;  // push-out from face

        // Uses the block-atlas render type, so the sprite must come from that atlas.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110463_());
        poseStack.m_85836_();
        Matrix4f mat = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        // UV — use full sprite
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();

        // Normal pointing out from face
        float nx = face.m_122429_(), ny = face.m_122430_(), nz = face.m_122431_();

        switch (face) {
            // Each case lists corners 0 to 3 with the coordinate on the face's axis pushed out by
            // o; the last three floats are the face normal.
            case UP -> quad(consumer, mat, norm, light, overlay,
                    // corners: 0,0 → 1,0 → 1,1 → 0,1 at y = 1+o
                    0,     1+o, 0,    1,     1+o, 0,    1,     1+o, 1,    0,     1+o, 1,
                    u0, v0, u1, v1, 0f, 1f, 0f);
            case DOWN -> quad(consumer, mat, norm, light, overlay,
                    0,     -o, 1,    1,     -o, 1,    1,     -o, 0,    0,     -o, 0,
                    u0, v0, u1, v1, 0f, -1f, 0f);
            case NORTH -> quad(consumer, mat, norm, light, overlay,
                    1,     1,  -o,   0,     1,  -o,   0,     0,  -o,   1,     0,  -o,
                    u0, v0, u1, v1, 0f, 0f, -1f);
            case SOUTH -> quad(consumer, mat, norm, light, overlay,
                    0,     1,  1+o,  1,     1,  1+o,  1,     0,  1+o,  0,     0,  1+o,
                    u0, v0, u1, v1, 0f, 0f, 1f);
            case WEST -> quad(consumer, mat, norm, light, overlay,
                    -o,    1,  0,    -o,    1,  1,    -o,    0,  1,    -o,    0,  0,
                    u0, v0, u1, v1, -1f, 0f, 0f);
            case EAST -> quad(consumer, mat, norm, light, overlay,
                    1+o,   1,  1,    1+o,   1,  0,    1+o,   0,  0,    1+o,   0,  1,
                    u0, v0, u1, v1, 1f, 0f, 0f);
        }

        poseStack.m_85849_();
    }

    /** Emits one quad (4 vertices, last corner first) with UV and normal. */
    private static void quad(VertexConsumer c, Matrix4f mat, Matrix3f norm,
                              int light, int overlay,
                              float x0, float y0, float z0,
                              float x1, float y1, float z1,
                              float x2, float y2, float z2,
                              float x3, float y3, float z3,
                              float u0, float v0, float u1, float v1,
                              float nx, float ny, float nz) {
        // Corners are emitted 3, 2, 1, 0 so that corner 0 gets (u0, v0); reordering changes the
        // winding and the texture orientation together.
        vertex(c, mat, norm, x3, y3, z3, u0, v1, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x2, y2, z2, u1, v1, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x1, y1, z1, u1, v0, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
    }

    private static void vertex(VertexConsumer c, Matrix4f mat, Matrix3f norm,
                                float x, float y, float z, float u, float v,
                                int light, int overlay,
                                float nx, float ny, float nz) {
        // White opaque colour leaves the sprite untinted, and the normal is passed through the
        // pose's normal matrix.
        c.m_252986_(mat, x, y, z)
         .m_6122_(255, 255, 255, 255)
         .m_7421_(u, v)
         .m_86008_(overlay)
         .m_85969_(light)
         .m_252939_(norm, nx, ny, nz)
         .m_5752_();
    }
}
