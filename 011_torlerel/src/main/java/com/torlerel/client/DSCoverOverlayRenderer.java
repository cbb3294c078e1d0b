package com.torlerel.client;

import com.torlerel.compat.gtceu.DSCoverHolder;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Generic {@link BlockEntityRenderer} that paints the GTCEU cover texture on
 * each face that has an installed {@link CoverBehavior}.
 *
 * <p>Works with any Block Entity that exposes a {@link DSCoverHolder} — pass
 * a {@link CoverHolderGetter} lambda to extract the holder from the BE.
 *
 * <h3>Mechanism</h3>
 * The cover's {@link ICoverRenderer} is searched at runtime: we iterate the
 * renderer's declared fields, find the first {@link TextureAtlasSprite}
 * field, and read it via reflection ({@code setAccessible(true)}).  If that
 * fails we fall back to rendering nothing (safe no-op).
 *
 * <h3>Rendering</h3>
 * Emits one quad per covered face using {@link RenderType#m_110463_()}.
 * The quad is pushed outward by {@code EPS} so it sits in front of the base model.
 */
@OnlyIn(Dist.CLIENT)
public class DSCoverOverlayRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    /** Strategy to obtain the {@link DSCoverHolder} from the block entity. */
    @FunctionalInterface
    public interface CoverHolderGetter<T extends BlockEntity> {
        /**
         * May return null. The renderer then draws nothing for that block entity.
         */
        DSCoverHolder get(T entity);
    }

    /**
     * This is the only per-instance state, so one renderer instance can serve every block entity
     * of its type.
     */
    private final CoverHolderGetter<T> holderGetter;

    /**
     * @param ctx          Forge-supplied context (unused but required by the provider API)
     * @param holderGetter lambda / method-ref that returns the {@link DSCoverHolder} from a BE
     */
    public DSCoverOverlayRenderer(BlockEntityRendererProvider.Context ctx,
                                  CoverHolderGetter<T> holderGetter) {
        this.holderGetter = holderGetter;
    }

    @Override
    public void m_6922_(T entity, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer,
                        int packedLight, int packedOverlay) {
        // A null holder skips the whole entity. A null cover or a sprite that cannot be found
        // skips only that face, so the other faces still draw.
        DSCoverHolder holder = holderGetter.get(entity);
        if (holder == null) return;
        for (Direction face : GTUtil.DIRECTIONS) {
            CoverBehavior cover = holder.getCoverAtSide(face);
            if (cover == null) continue;
            TextureAtlasSprite sprite = getCoverSprite(cover);
            if (sprite == null) continue;
            renderFaceOverlay(poseStack, buffer, face, sprite, packedLight, packedOverlay);
        }
    }

    /**
     * Retrieve the {@link TextureAtlasSprite} from a cover's {@link ICoverRenderer}
     * via reflection so that we don't hard-code the GTCEU internals.
     */
    private static TextureAtlasSprite getCoverSprite(CoverBehavior cover) {
        try {
            // Any exception or error in the lookup, including a reflection failure, lands in the
            // catch below and gives null, so that face is simply skipped.
            Supplier<ICoverRenderer> rendererSupplier = cover.coverDefinition.getCoverRenderer();
            if (rendererSupplier == null) return null;
            Object renderer = rendererSupplier.get();
            if (renderer == null) return null;
            // Only fields declared by the renderer's own class are scanned, not inherited ones. If
            // several sprite fields exist, which one wins follows getDeclaredFields order, and the
            // JVM does not guarantee that order.
            for (Field f : renderer.getClass().getDeclaredFields()) {
                if (TextureAtlasSprite.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object val = f.get(renderer);
                    // A sprite field that is still null fails instanceof, so the scan moves on to
                    // the next matching field instead of returning.
                    if (val instanceof TextureAtlasSprite sprite) return sprite;
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Emit one quad for a covered face.
     *
     * @param poseStack the pose stack already translated to block origin
     * @param buffer    source for vertex consumers
     * @param face      the face being covered
     * @param sprite    the GTCEU cover texture sprite
     * @param light     packed light coordinate
     * @param overlay   packed overlay UV
     */
    private static void renderFaceOverlay(PoseStack poseStack, MultiBufferSource buffer,
                                          Direction face, TextureAtlasSprite sprite,
                                          int light, int overlay) {
        /* Outward offset of the overlay quad from the block faces. */
        final float EPS = 0.0625625f;

        // Every face of every block entity shares the one consumer for this render type.
        final VertexConsumer consumer = buffer.m_6299_(RenderType.m_110463_());

        // Matched by m_85849_ at the end. Every branch of the switch falls through to it, so any
        // early return added here would leave the stack unbalanced.
        poseStack.m_85836_();
        Matrix4f mat  = poseStack.m_85850_().m_252922_();
        Matrix3f norm = poseStack.m_85850_().m_252943_();

        // The quad spans the sprite's whole UV rectangle, so the full cover texture stretches over
        // the 1×1 face.
        float u0 = sprite.m_118409_(), u1 = sprite.m_118410_();
        float v0 = sprite.m_118411_(), v1 = sprite.m_118412_();

        switch (face) {
            case UP:
                // Each case lies in the plane just outside its face, at EPS beyond 1 or below 0 on
                // that face's axis. The normal is the face's unit direction.
                quad(consumer, mat, norm, light, overlay,
                    0, 1+EPS, 0,   1, 1+EPS, 0,   1, 1+EPS, 1,   0, 1+EPS, 1,
                    u0,v0, u1,v1,  0,1,0);
                break;
            case DOWN:
                quad(consumer, mat, norm, light, overlay,
                    0, -EPS, 1,   1, -EPS, 1,   1, -EPS, 0,   0, -EPS, 0,
                    u0,v0, u1,v1, 0,-1,0);
                break;
            case NORTH:
                quad(consumer, mat, norm, light, overlay,
                    1, 1, -EPS,   0, 1, -EPS,   0, 0, -EPS,   1, 0, -EPS,
                    u0,v0, u1,v1, 0,0,-1);
                break;
            case SOUTH:
                quad(consumer, mat, norm, light, overlay,
                    0, 1, 1+EPS,   1, 1, 1+EPS,   1, 0, 1+EPS,   0, 0, 1+EPS,
                    u0,v0, u1,v1, 0,0,1);
                break;
            case WEST:
                quad(consumer, mat, norm, light, overlay,
                    -EPS, 1, 0,  -EPS, 1, 1,  -EPS, 0, 1,  -EPS, 0, 0,
                    u0,v0, u1,v1, -1,0,0);
                break;
            case EAST:
                quad(consumer, mat, norm, light, overlay,
                    1+EPS, 1, 1,  1+EPS, 1, 0,  1+EPS, 0, 0,  1+EPS, 0, 1,
                    u0,v0, u1,v1, 1,0,0);
                break;
            default: break;
        }

        poseStack.m_85849_();
    }

    /** Emits four vertices forming a quad, from the last corner to the first. */
    private static void quad(VertexConsumer c, Matrix4f mat, Matrix3f norm,
                             int light, int overlay,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float u0, float v0, float u1, float v1,
                             float nx, float ny, float nz) {
        // Corners are emitted in reverse, x3 to x0, and x0 maps to (u0,v0). Changing this order
        // flips the winding and the texture orientation on every face at once.
        vertex(c, mat, norm, x3, y3, z3, u0, v1, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x2, y2, z2, u1, v1, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x1, y1, z1, u1, v0, light, overlay, nx, ny, nz);
        vertex(c, mat, norm, x0, y0, z0, u0, v0, light, overlay, nx, ny, nz);
    }

    private static void vertex(VertexConsumer c, Matrix4f mat, Matrix3f norm,
                               float x, float y, float z,
                               float u, float v,
                               int light, int overlay,
                               float nx, float ny, float nz) {
        // The colour is opaque white, so the sprite's own colours show unchanged. Light and
        // overlay pass through exactly as given to m_6922_.
        c.m_252986_(mat, x, y, z)
         .m_6122_(255, 255, 255, 255)
         .m_7421_(u, v)
         .m_86008_(overlay)
         .m_85969_(light)
         .m_252939_(norm, nx, ny, nz)
         .m_5752_();
    }
}
