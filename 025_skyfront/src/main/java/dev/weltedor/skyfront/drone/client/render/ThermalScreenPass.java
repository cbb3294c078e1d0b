/*
 * Copies the framebuffer into a texture and redraws it over the whole screen through the thermal
 * screen shader, with an optional body mask in sampler slot 1. The texture and the size it was
 * allocated at are shared static state. render allocates the texture on first use or when the
 * framebuffer size changes, and unload frees it so the next render starts afresh. Nothing is drawn
 * while thermal vision is off, while the screen shader is null, or when the framebuffer has no
 * area.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.weltedor.skyfront.drone.client.ThermalVision;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.level.Level;

import org.lwjgl.opengl.GL11;

/**
 * The full-screen thermal pass: copies the current frame into a texture and draws it back over
 * the screen through the thermal screen shader.
 */
public final class ThermalScreenPass {

    /**
     * GL texture id of the frame copy; -1 means none is allocated.
     */
    private static int texture = -1;
    /**
     * Width and height the texture was allocated at, compared each frame to detect a resize.
     */
    private static int width;
    private static int height;

    /**
     * Passes 0 as the mask, so UseMask is set to 0.
     */
    public static void render(float partialTick) {
        render(partialTick, 0);
    }

    /**
     * @param bodyMask the GL texture of the body mask, bound to sampler slot 1, or 0 when there is none
     */
    public static void render(float partialTick, int bodyMask) {
        if (!ThermalVision.isOn()) return;
        ShaderInstance shader = ThermalShaders.screen();
        if (shader == null) return;

        Minecraft minecraft = Minecraft.m_91087_();
        // The framebuffer's size, not the window's.
        int w = minecraft.m_91385_().f_83915_;
        int h = minecraft.m_91385_().f_83916_;
        // A zero or negative size would give an empty texture and an empty copy, so nothing is
        // drawn.
        if (w <= 0 || h <= 0) return;

        // glCopyTexSubImage2D only writes into storage that already exists, so the texture is
        // reallocated whenever the framebuffer size differs from the stored one.
        if (texture == -1 || w != width || h != height) {
            if (texture != -1) TextureUtil.releaseTextureId(texture);
            texture = TextureUtil.generateTextureId();
            RenderSystem.bindTexture(texture);
            TextureUtil.prepareImage(texture, 0, w, h);
            width = w;
            height = h;
        }

        // Copy the current frame into the texture.
        RenderSystem.bindTexture(texture);
        // Copies a w by h region from the lower-left corner of the read framebuffer into mip level
        // 0 at offset 0,0.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, w, h);

        setUniforms(shader, minecraft, partialTick);
        Uniform useMask = shader.m_173348_("UseMask");
        // UseMask tells the shader whether slot 1 holds a real mask, since a bodyMask of 0 means
        // there is none.
        if (useMask != null) useMask.m_5985_(bodyMask != 0 ? 1.0f : 0.0f);

        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, texture);
        // Slot 1 is the body mask.
        RenderSystem.setShaderTexture(1, bodyMask);
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        // With depth writes and testing off, the full-screen quad neither fails against the
        // scene's depth nor overwrites it; both are turned back on after the draw.
        RenderSystem.depthMask(false);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Corners span clip space from -1 to 1 with texture coordinates from 0 to 1, so the copied
        // frame maps one to one onto the screen.
        buffer.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        buffer.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        buffer.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        buffer.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void setUniforms(ShaderInstance shader, Minecraft minecraft, float partialTick) {
        float ambient = 0.16f;
        Level level = minecraft.f_91073_;
        if (level != null && minecraft.m_91288_() != null) {
            float biome = level.m_204166_(minecraft.m_91288_().m_20183_()).m_203334_().m_47554_();
            // Clamps (biome + 0.5) / 2.5 to 0..1. A biome value of 0.8 gives 0.52, so ambient is
            // 0.10 + 0.052 = 0.152, or 0.192 when m_46461_ is true; without a level it stays 0.16.
            float cold01 = Math.max(0f, Math.min(1f, (biome + 0.5f) / 2.5f));
            ambient = 0.10f + cold01 * 0.10f + (level.m_46461_() ? 0.04f : 0f);
        }

        Uniform uniform = shader.m_173348_("ambientTemp");
        if (uniform != null) uniform.m_5985_(ambient);
        uniform = shader.m_173348_("Time");
        // Milliseconds modulo 100000, in seconds, so Time runs from 0 to just under 100 and wraps
        // every 100 seconds.
        if (uniform != null) uniform.m_5985_((System.currentTimeMillis() % 100_000L) / 1000.0f);
    }

    /**
     * Zeroing the size as well makes the next render allocate a new texture.
     */
    public static void unload() {
        if (texture != -1) {
            TextureUtil.releaseTextureId(texture);
            texture = -1;
        }
        width = 0;
        height = 0;
    }

    public static boolean isRendering() {
        // Depends only on the screen shader having loaded, not on whether thermal vision is on.
        return ThermalShaders.screen() != null;
    }

    private ThermalScreenPass() {}
}
