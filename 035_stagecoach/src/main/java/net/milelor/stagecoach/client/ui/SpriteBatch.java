package net.milelor.stagecoach.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Tiny tiled-quad renderer for the scene painters. {@link #begin} opens a
 * shared buffer of block-atlas quads in the GUI's current pose, {@link #end}
 * uploads and draws it. The per-quad colour multiplies the sprite, alpha included.
 */
public final class SpriteBatch {

    private SpriteBatch() {
    }

    /**
     * This state is shared by every painter. It is set only between begin() and end(), so quad()
     * and tile() must be called inside that window.
     */
    private static BufferBuilder buffer;
    private static Matrix4f matrix;

    public static TextureAtlasSprite sprite(ResourceLocation id) {
        return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(id);
    }

    /**
     * Starts a batch: flushes the GUI's pending draws, captures the current pose
     * matrix and binds the block atlas with blending enabled.
     */
    public static void begin(GuiGraphics ctx) {
        // Pending GUI draws are flushed first so that whatever was drawn before the batch ends up
        // beneath it.
        ctx.m_280262_();
        // The pose is captured once. Pose changes made after begin() do not affect quads already
        // in the batch.
        matrix = ctx.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, TextureAtlas.f_118259_);
        RenderSystem.setShader(GameRenderer::m_172814_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
    }

    public static void end() {
        BufferUploader.m_231202_(buffer.m_231175_());
        // Clearing the buffer means a quad() call after end() fails at once and does not write
        // into a finished buffer.
        buffer = null;
    }

    /** Axis-aligned sprite quad; u/v are pixel offsets within the sprite. */
    public static void quad(TextureAtlasSprite s, float x0, float y0, float x1, float y1,
                            float u0, float v0, float u1, float v1, int argb) {
        // The unsigned shift makes alpha 0xFF come out as 255; a signed shift would give -1.
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        float su0 = s.m_118367_(u0);
        float su1 = s.m_118367_(u1);
        float sv0 = s.m_118393_(v0);
        float sv1 = s.m_118393_(v1);
        // Vertex order is bottom-left, bottom-right, top-right, top-left. quadTurned keeps the
        // same positions and moves only the texture coordinates.
        buffer.m_252986_(matrix, x0, y1, 0).m_6122_(r, g, b, a).m_7421_(su0, sv1).m_5752_();
        buffer.m_252986_(matrix, x1, y1, 0).m_6122_(r, g, b, a).m_7421_(su1, sv1).m_5752_();
        buffer.m_252986_(matrix, x1, y0, 0).m_6122_(r, g, b, a).m_7421_(su1, sv0).m_5752_();
        buffer.m_252986_(matrix, x0, y0, 0).m_6122_(r, g, b, a).m_7421_(su0, sv0).m_5752_();
    }

    /**
     * Sprite turned a quarter: screen-down follows {@code u}, screen-right
     * follows {@code v}.
     */
    public static void quadTurned(TextureAtlasSprite s, float x0, float y0, float x1, float y1,
                                  float u0, float v0, float u1, float v1, int argb) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        float su0 = s.m_118367_(u0);
        float su1 = s.m_118367_(u1);
        float sv0 = s.m_118393_(v0);
        float sv1 = s.m_118393_(v1);
        buffer.m_252986_(matrix, x0, y1, 0).m_6122_(r, g, b, a).m_7421_(su1, sv0).m_5752_();
        buffer.m_252986_(matrix, x1, y1, 0).m_6122_(r, g, b, a).m_7421_(su1, sv1).m_5752_();
        buffer.m_252986_(matrix, x1, y0, 0).m_6122_(r, g, b, a).m_7421_(su0, sv1).m_5752_();
        buffer.m_252986_(matrix, x0, y0, 0).m_6122_(r, g, b, a).m_7421_(su0, sv0).m_5752_();
    }

    /**
     * Fills a w x h rect with a tiled texture.
     * The tile grid is anchored at ({@code ax, ay}) in screen space, so scrolling
     * is just changing the anchor: tiles stationary in world space slide smoothly.
     */
    public static void tile(TextureAtlasSprite s, float x, float y, float w, float h,
                            float ax, float ay, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        float x1 = x + w;
        float y1 = y + h;
        // This finds the grid line at or left of x. With ax = -3 and x = 0, tx0 is -3 and the
        // first quad samples u from 3 to 16.
        float tx0 = ax + (float) Math.floor((x - ax) / 16.0F) * 16.0F;
        float ty0 = ay + (float) Math.floor((y - ay) / 16.0F) * 16.0F;
        for (float ty = ty0; ty < y1; ty += 16.0F) {
            float qy0 = Math.max(ty, y);
            float qy1 = Math.min(ty + 16.0F, y1);
            // Sub-tile edges are clipped, so u and v always stay inside 0..16 of the sprite.
            if (qy1 <= qy0) {
                continue;
            }
            for (float tx = tx0; tx < x1; tx += 16.0F) {
                float qx0 = Math.max(tx, x);
                float qx1 = Math.min(tx + 16.0F, x1);
                if (qx1 <= qx0) {
                    continue;
                }
                quad(s, qx0, qy0, qx1, qy1, qx0 - tx, qy0 - ty, qx1 - tx, qy1 - ty, argb);
            }
        }
    }

    /** Multiplies a tint's RGB by {@code f}, clamped to 255; alpha is kept. */
    public static int shade(int argb, float f) {
        // Example: 0xFF91BD59 shaded by 0.5 gives 0xFF485E2C. The clamp matters only when f is
        // above 1.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Linear blend of two colors' RGB; the result is opaque. */
    public static int mix(int c0, int c1, float t) {
        // Example: mix(0xFF000000, 0xFFFFFFFF, 0.5) gives 0xFF7F7F7F, because each channel's 127.5
        // truncates to 127.
        int r = (int) (((c0 >> 16) & 0xFF) * (1.0F - t) + ((c1 >> 16) & 0xFF) * t);
        int g = (int) (((c0 >> 8) & 0xFF) * (1.0F - t) + ((c1 >> 8) & 0xFF) * t);
        int b = (int) ((c0 & 0xFF) * (1.0F - t) + (c1 & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
