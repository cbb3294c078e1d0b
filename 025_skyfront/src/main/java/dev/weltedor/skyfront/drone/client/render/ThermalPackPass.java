/*
 * Runs thermal vision under a shader pack in two steps: capture stores the level's projection,
 * model-view matrix and camera position, and render uses them once. render sizes, clears and binds
 * a private mask target. It then draws the warm bodies through
 * ThermalHeatRenderer.renderSignatures with the captured matrices, rebinds the main target and
 * hands the mask texture to ThermalScreenPass. Every few seconds it reads one pixel of the mask
 * and of the frame for the log. unload frees the mask and the mask render types.
 */
package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.weltedor.skyfront.drone.client.ThermalVision;

import java.nio.ByteBuffer;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Thermal vision under a shader pack: draws the warm bodies into a private silhouette mask with the
 * captured level matrices, then hands the mask to {@link ThermalScreenPass}.
 */
public final class ThermalPackPass {

    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static Vec3 cameraPosition = Vec3.f_82478_;
    private static boolean captured;

    private static TextureTarget mask;

    public static void capture(RenderLevelStageEvent event) {
        // The pack's shadow pass is not the player's view.
        if (IrisCompat.renderingShadowPass()) {
            return;
        }
        PROJECTION.set(event.getProjectionMatrix());
        MODEL_VIEW.set(event.getPoseStack().m_85850_().m_252922_());
        cameraPosition = event.getCamera().m_90583_();
        captured = true;
    }

    public static void render(float partialTick) {
        if (!captured || !ThermalVision.isOn()) {
            return;
        }
        // Cleared straight away, so each capture drives at most one render. Without a new capture,
        // later calls draw nothing.
        captured = false;

        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget main = minecraft.m_91385_();

        // Created on first use and resized whenever the main target's size changes, so mask pixels
        // line up with frame pixels.
        if (mask == null) {
            mask = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
        } else if (mask.f_83915_ != main.f_83915_ || mask.f_83916_ != main.f_83916_) {
            mask.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
        }
        // Cleared to fully transparent black, so any pixel without a body reads as 0/0/0.
        mask.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
        mask.m_83954_(Minecraft.f_91002_);
        mask.m_83947_(true);

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.colorMask(true, true, true, true);
        // Set on GL directly too, in case the cached state differs from what the pack left behind.
        GL11.glColorMask(true, true, true, true);
        RenderSystem.disableDepthTest();
        RenderSystem.disableScissor();
        RenderSystem.disableBlend();

        // The captured matrices replace the current ones only for the signature pass. The finally
        // block restores them in reverse order even if drawing throws.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(PROJECTION, VertexSorting.f_276450_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_85850_().m_252922_().set(MODEL_VIEW);
        RenderSystem.applyModelViewMatrix();
        try {
            // A fresh PoseStack adds no transform, because the captured view is already loaded on
            // the model-view stack.
            ThermalHeatRenderer.renderSignatures(new PoseStack(), cameraPosition, partialTick);
        } finally {
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }

        boolean probing = ThermalHeatRenderer.reportDue();
        int px = 0, py = 0;
        String maskValue = "-";
        // The probe runs only when renderSignatures drew a body whose first point lies in front of
        // the camera.
        if (probing && ThermalHeatRenderer.bodiesDrawn > 0 && ThermalHeatRenderer.bodyInFront) {
            RenderTarget probe = mask;
            int w = probe.f_83915_, h = probe.f_83916_;
            // Maps normalised coordinates to pixel indices. Example: with w = 1920, x = 0 gives
            // round(0.5 × 1919) = 960, and x = -1 gives 0.
            px = Math.round((ThermalHeatRenderer.bodyNdcX * 0.5F + 0.5F) * (w - 1));
            py = Math.round((ThermalHeatRenderer.bodyNdcY * 0.5F + 0.5F) * (h - 1));
            maskValue = readPixel(px, py);
        }

        main.m_83947_(true);

        // The same pixel of the frame, before and after the screen pass.
        String before = probing && !"-".equals(maskValue) ? readPixel(px, py) : "-";

        ThermalScreenPass.render(partialTick, mask.m_83975_());

        if (probing) {
            String after = !"-".equals(maskValue) ? readPixel(px, py) : "-";
            ThermalHeatRenderer.report(String.format(Locale.ROOT,
                    "; probe at pixel (%d, %d): mask %s, frame %s, thermal %s, mask texture %d",
                    px, py, maskValue, before, after, mask.m_83975_()));
        }
    }

    /** R/G/B of one pixel of whichever target is bound. */
    private static String readPixel(int x, int y) {
        // Each byte is masked with 0xFF, so channels print as 0–255 instead of as signed values.
        ByteBuffer px = BufferUtils.createByteBuffer(4);
        GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        return String.format(Locale.ROOT, "%d/%d/%d",
                px.get(0) & 0xFF, px.get(1) & 0xFF, px.get(2) & 0xFF);
    }

    public static void unload() {
        // Also drops the mask render types. After this, the next render builds a new mask target
        // at the current size.
        ThermalRenderTypes.clearMaskTypes();
        if (mask != null) {
            mask.m_83930_();
            mask = null;
        }
    }

    private ThermalPackPass() {
    }
}
