/*
 * Draws the drone camera picture through the analog shader, with interference that grows with the
 * player-to-drone distance. renderPicture turns distance into a 0..1 sample and advances the noise
 * state in fixed 50 ms steps, then draws. renderOverlay and renderStatic draw from the current
 * state with different Stage and StaticOnly flags. draw copies the main framebuffer into a
 * texture, fits a 4:3 rectangle and draws one full-screen quad. The texture and noise timers are
 * shared static state, and unload frees the texture.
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

import dev.weltedor.skyfront.drone.client.DroneControl;
import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;

import org.lwjgl.opengl.GL11;

public final class AnalogFeedPass {
    private AnalogFeedPass() {
    }

    private static int texture = -1;
    private static int width;
    private static int height;

    private static final Random RANDOM = new Random();
    private static long nextStep;
    private static double fade;
    private static float level;
    private static long burstUntil;
    private static float burstStrength;
    private static long stripesUntil;
    private static float stripesStrength;
    private static long syncUntil;
    private static float syncShift;
    private static long rollUntil;
    private static float roll;
    private static float rollSpeed;

    private static final double CLEAN_RANGE = 100.0;

    public static void renderPicture(GuiGraphics graphics, DroneEntity drone) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;

        double range = DroneControl.controlRange();
        double distance = minecraft.f_91074_.m_20270_(drone);
        // The sample is 0 within 100 blocks and reaches 1 at control range; with range 300 and
        // distance 200, (200-100)/200 = 0.5. The max(1.0, ...) keeps the divisor positive when
        // range is 101 or less.
        double sample = Mth.m_14008_((distance - CLEAN_RANGE) / Math.max(1.0, range - CLEAN_RANGE), 0.0, 1.0);
        advance(sample);
        draw(graphics, 0f, false);
    }

    public static void renderOverlay(GuiGraphics graphics) {
        draw(graphics, 1f, false);
    }

    public static void renderStatic(GuiGraphics graphics) {
        draw(graphics, 0f, true);
    }

    // Помехи обновляются шагами по 50 мс; после паузы больше секунды шаги не догоняются.
    private static void advance(double sample) {
        long now = System.currentTimeMillis();
        // After a pause of more than a second the clock restarts from now, so the loop does not
        // replay hundreds of missed steps.
        if (now - nextStep > 1000) nextStep = now;
        // Each pass adds 50 ms and steps with that time; when now is 120 ms past nextStep, three
        // steps run.
        while (now >= nextStep) {
            nextStep += 50;
            step(sample, nextStep);
        }
    }

    private static void step(double sample, long now) {
        // fade is a random walk damped by 0.92 so it stays bounded; only its positive part adds
        // swell.
        fade = (fade + (RANDOM.nextDouble() - 0.5) * 0.35) * 0.92;
        // For sample 0.5, 0.5^2.2 ≈ 0.218, so steady ≈ 0.12.
        double steady = 0.55 * Math.pow(sample, 2.2);
        double swell = 0.25 * Math.pow(sample, 1.2) * Math.max(0.0, fade);
        level = (float) Mth.m_14008_(steady + swell, 0.0, 1.0);

        // At sample 0 the level is already 0 and no new events start, but running events keep
        // going until their end times.
        if (sample <= 0.0) return;

        // The burst chance per step runs from 0.15% near the clean range up to about 18% at full
        // range.
        if (now >= burstUntil && RANDOM.nextDouble() < 0.0015 + 0.18 * Math.pow(sample, 2.5)) {
            burstUntil = now + 80 + RANDOM.nextInt(420);
            burstStrength = (float) ((0.3 + 0.7 * RANDOM.nextDouble()) * (0.35 + 0.65 * sample));
        }

        float burst = now < burstUntil ? burstStrength : 0f;
        // The level plus any active burst gates the sync and roll events.
        float signal = level + burst;

        if (now >= stripesUntil && RANDOM.nextDouble() < 0.012 + 0.22 * Math.pow(level, 1.3)) {
            stripesUntil = now + 40 + RANDOM.nextInt(180);
            stripesStrength = (float) (0.35 + 0.65 * RANDOM.nextDouble());
        }

        if (now >= syncUntil && signal > 0.55f && RANDOM.nextDouble() < 0.12) {
            syncUntil = now + 100 + RANDOM.nextInt(500);
            syncShift = 0.15f + 0.70f * RANDOM.nextFloat();
        } else if (now < syncUntil) {
            // Adding 1 before the modulo keeps the drifting shift in [0, 1) even when the random
            // change is negative.
            syncShift = (syncShift + (RANDOM.nextFloat() - 0.5f) * 0.02f + 1f) % 1f;
        }

        if (now >= rollUntil && signal > 0.70f && RANDOM.nextDouble() < 0.04) {
            rollUntil = now + 150 + RANDOM.nextInt(450);
            roll = RANDOM.nextFloat();
            rollSpeed = 0.02f + 0.08f * RANDOM.nextFloat();
        } else if (now < rollUntil) {
            roll = (roll + rollSpeed) % 1f;
        }
    }

    private static void draw(GuiGraphics graphics, float stage, boolean staticOnly) {
        ShaderInstance shader = ThermalShaders.analog();
        Minecraft minecraft = Minecraft.m_91087_();

        if (shader == null || minecraft.m_91385_().f_83915_ <= 0 || minecraft.m_91385_().f_83916_ <= 0) return;

        long now = System.currentTimeMillis();
        graphics.m_280262_();
        copyMainToTexture();

        float feedLeft = 0f;
        float feedTop = 0f;
        float feedRight = 1f;
        float feedBottom = 1f;

        // Вписать кадр 4:3 в экран с полосами по краям.
        float framebufferAspect = (float) width / height;
        float feedAspect = 4f / 3f;
        // For a 1920x1080 buffer the aspect is 1.78 > 1.33, so scale = 0.75, giving a feed from
        // 0.125 to 0.875 across.
        if (framebufferAspect > feedAspect) {
            float scale = feedAspect / framebufferAspect;
            feedLeft = (1f - scale) / 2f;
            feedRight = 1f - feedLeft;
        } else {
            float scale = framebufferAspect / feedAspect;
            feedTop = (1f - scale) / 2f;
            feedBottom = 1f - feedTop;
        }

        // Time wraps every 100 s, so the float value stays small.
        setFloat(shader, "Time", (now % 100000L) / 1000f);
        setFloat(shader, "Interference", level);
        setFloat(shader, "Burst", now < burstUntil ? burstStrength : 0f);
        // The stripes never drop below 8% of the interference level.
        setFloat(shader, "Stripes", Math.max(now < stripesUntil ? stripesStrength : 0f, 0.08f * level));
        setFloat(shader, "StaticOnly", staticOnly ? 1f : 0f);
        setFloat(shader, "Stage", stage);
        // max(..., 0.001) keeps an active event's value above 0, the value sent when no event is
        // active.
        setFloat(shader, "SyncShift", now < syncUntil ? Math.max(syncShift, 0.001f) : 0f);
        setFloat(shader, "SyncRoll", now < rollUntil ? Math.max(roll, 0.001f) : 0f);
        Uniform feedRect = shader.m_173348_("FeedRect");
        // Uniforms absent from the shader are skipped here and in setFloat.
        if (feedRect != null) feedRect.m_5805_(feedLeft, feedTop, feedRight, feedBottom);

        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, texture);
        // Blend and depth are switched off for the quad, then reset to default state afterwards
        // rather than to the earlier state.
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The corners span -1..1 with texture coordinates 0..1, so the quad covers the whole
        // screen.
        buffer.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        buffer.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        buffer.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        buffer.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    // Скопировать главный кадровый буфер в текстуру, пересоздав её при смене размера.
    private static void copyMainToTexture() {
        int nextWidth = Minecraft.m_91087_().m_91385_().f_83915_;
        int nextHeight = Minecraft.m_91087_().m_91385_().f_83916_;
        // The texture is reallocated only on first use or when the framebuffer size changes.
        if (texture == -1 || nextWidth != width || nextHeight != height) {
            if (texture != -1) TextureUtil.releaseTextureId(texture);
            texture = TextureUtil.generateTextureId();
            RenderSystem.bindTexture(texture);
            TextureUtil.prepareImage(texture, 0, nextWidth, nextHeight);
            width = nextWidth;
            height = nextHeight;
        }
        RenderSystem.bindTexture(texture);
        // Copies the full width×height region from the origin into level 0 of the bound texture.
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
    }

    private static void setFloat(ShaderInstance shader, String name, float value) {
        Uniform uniform = shader.m_173348_(name);
        if (uniform != null) uniform.m_5985_(value);
    }

    /**
     * Resetting to -1 makes the next draw allocate a new texture.
     */
    public static void unload() {
        if (texture != -1) {
            TextureUtil.releaseTextureId(texture);
            texture = -1;
        }
    }
}
