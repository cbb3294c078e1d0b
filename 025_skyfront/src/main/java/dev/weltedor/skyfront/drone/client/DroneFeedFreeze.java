package dev.weltedor.skyfront.drone.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import dev.weltedor.skyfront.drone.DroneMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Freezes the drone feed on its last picture when the signal is lost or the picture is held.
 *
 * <p>The capture is taken on the next {@linkplain #captureIfRequested() call} after one is requested, either from the
 * main render target or from the copy kept of the frame before. Two textures are registered: the picture in colour,
 * and a desaturated copy that is shown once the signal loss blanks the feed.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class DroneFeedFreeze {

    /**
     * Each capture registers its pictures again under these two fixed ids, so only one frozen
     * frame is ever addressable.
     */
    private static final ResourceLocation FROZEN_FRAME = DroneMod.id("frozen_feed");
    private static final ResourceLocation GREY_FRAME = DroneMod.id("frozen_feed_grey");

    /** Set by {@link #arm} and {@link #armHold}; the next {@link #captureIfRequested} call takes the picture. */
    private static boolean captureRequested;
    /** {@code true} once both textures hold a picture to draw. */
    private static boolean frameReady;
    /** {@code true} when the capture was requested by {@link #armHold}. */
    private static boolean heldForFpv;
    private static int frameWidth;
    private static int frameHeight;
    /** The telemetry reading held with the frozen frame. Null for a held picture. */
    @Nullable private static DroneTelemetry frozenTelemetry;
    /** Copy of the main render target, refreshed each frame while the live picture is shown. */
    @Nullable private static com.mojang.blaze3d.pipeline.RenderTarget lastFrame;
    private static boolean lastFrameTaken;
    private static boolean fromFrameBefore;
    private static long frameCount;

    /** Requests a capture for signal loss, keeping the last telemetry reading alongside it. */
    public static void arm(@Nullable DroneTelemetry lastReading) {
        frozenTelemetry = lastReading;
        captureRequested = true;
        frameReady = false;
        heldForFpv = false;
        fromFrameBefore = false;
    }

    /** Requests a capture that is held on screen by {@link #renderHold}, without telemetry. */
    public static void armHold() {
        frozenTelemetry = null;
        captureRequested = true;
        frameReady = false;
        heldForFpv = true;
        fromFrameBefore = false;
    }

    /** The {@link #frameCount} of the last copy, so {@link #keepFrame} copies each frame at most once. */
    private static long copiedFrame = -1;

    /** Called once per frame so {@link #keepFrame} can tell a frame it has copied from one it hasn't. */
    public static void newFrame() {
        // The counter only grows. keepFrame compares it with copiedFrame, so it must be called
        // once per rendered frame for the copy to refresh.
        frameCount++;
    }

    /** Makes the next capture use the copy kept from the frame before, if there is one. */
    public static void useFrameBefore() {
        // arm and armHold reset this flag, so it has to be set after them to take effect for that
        // capture.
        fromFrameBefore = true;
    }

    /**
     * While the drone is controlled with a live picture and no signal loss, copies the main render target into
     * {@link #lastFrame}, recreating it when the size changes.
     */
    private static void keepFrame() {
        // No copy is made during signal loss or while the picture is held, so lastFrame still
        // holds the last live frame from before.
        if (!DroneControl.isActive() || DroneControl.isPictureHeld()
            || DroneSignalLoss.isActive() || copiedFrame == frameCount) return;
        // This is marked before the copy, so a second call in the same frame returns at the check
        // above.
        copiedFrame = frameCount;

        com.mojang.blaze3d.pipeline.RenderTarget main = Minecraft.m_91087_().m_91385_();
        if (lastFrame == null || lastFrame.f_83915_ != main.f_83915_ || lastFrame.f_83916_ != main.f_83916_) {
            if (lastFrame != null) lastFrame.m_83930_();
            lastFrame = new com.mojang.blaze3d.pipeline.TextureTarget(
                main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
            // A new target holds no picture until the blit below, so the frame before is not
            // offered in the meantime.
            lastFrameTaken = false;
        }
        // Read/draw framebuffer targets, then blit the colour buffer with nearest filtering.
        GlStateManager._glBindFramebuffer(36008, main.f_83920_);
        GlStateManager._glBindFramebuffer(36009, lastFrame.f_83920_);
        GlStateManager._glBlitFrameBuffer(
            0, 0, main.f_83915_, main.f_83916_, 0, 0, lastFrame.f_83915_, lastFrame.f_83916_,
            16384, 9728);
        main.m_83947_(false);
        lastFrameTaken = true;
    }

    /** The telemetry reading held with the frozen frame, or {@code null}. */
    @Nullable public static DroneTelemetry frozenTelemetry() {
        return frozenTelemetry;
    }

    /** Whether the last frame has been captured and can be drawn now. */
    public static boolean isFrameReady() {
        return frameReady;
    }

    /** Drops the held frame and frees its textures. */
    public static void release() {
        captureRequested = false;
        frozenTelemetry = null;
        heldForFpv = false;
        lastFrameTaken = false;
        fromFrameBefore = false;
        // frameReady is set only after both textures were registered, so there is nothing to free
        // without it.
        if (!frameReady) return;
        frameReady = false;
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91097_().m_118513_(FROZEN_FRAME);
        minecraft.m_91097_().m_118513_(GREY_FRAME);
    }

    /** Takes the frame if one has been asked for, otherwise keeps a copy of the live one. */
    public static void captureIfRequested() {
        if (!captureRequested) {
            keepFrame();
            return;
        }
        // This is cleared before the capture, so a skipped or failed capture is not retried every
        // frame. A new arm or armHold call is needed.
        captureRequested = false;
        // A signal-loss capture is skipped once the loss has gone on for more than 12 ticks.
        if (!heldForFpv && DroneSignalLoss.elapsed() > 12) return;

        Minecraft minecraft = Minecraft.m_91087_();
        try {
            // Use the copy of the frame before when asked for and one has been taken.
            boolean before = fromFrameBefore && lastFrame != null && lastFrameTaken;
            // This applies to one capture only.
            fromFrameBefore = false;
            NativeImage colour = Screenshot.m_92279_(before ? lastFrame : minecraft.m_91385_());
            NativeImage grey = desaturate(colour);
            // The picture's own size is both the source region and the texture size in blitFrame,
            // so it is stretched over the full screen whatever its size.
            frameWidth = colour.m_84982_();
            frameHeight = colour.m_85084_();
            minecraft.m_91097_().m_118495_(FROZEN_FRAME, new DynamicTexture(colour));
            minecraft.m_91097_().m_118495_(GREY_FRAME, new DynamicTexture(grey));
            // An exception above leaves this false, so render and renderHold draw nothing for that
            // capture.
            frameReady = true;
        } catch (Exception exception) {
            DroneMod.LOGGER.error("Could not capture the drone feed's last frame", exception);
        }
    }

    /**
     * Draws the frozen frame over the whole screen during signal loss. Does nothing while the signal is healthy or no
     * frame is ready.
     */
    public static void render(GuiGraphics graphics) {
        if (!DroneSignalLoss.isActive() || !frameReady) return;

        // Grey once the feed is blanked, colour before that.
        ResourceLocation frame = DroneSignalLoss.isBlanked() ? GREY_FRAME : FROZEN_FRAME;
        blitFrame(graphics, frame);
    }

    /** Draws the held picture requested by {@link #armHold}. */
    public static void renderHold(GuiGraphics graphics) {
        // Unlike render, this does not depend on signal loss. It shows the held picture whenever
        // one is ready.
        if (!heldForFpv || !frameReady) return;
        blitFrame(graphics, FROZEN_FRAME);
    }

    private static void blitFrame(GuiGraphics graphics, ResourceLocation frame) {
        graphics.m_280411_(frame, 0, 0, graphics.m_280182_(), graphics.m_280206_(), 0.0F, 0.0F,
            frameWidth, frameHeight, frameWidth, frameHeight);
    }

    /** The same picture with colour taken out, alpha kept. */
    private static NativeImage desaturate(NativeImage source) {
        NativeImage grey = new NativeImage(source.m_84982_(), source.m_85084_(), false);
        for (int y = 0; y < source.m_85084_(); y++) {
            for (int x = 0; x < source.m_84982_(); x++) {
                int abgr = source.m_84985_(x, y);
                // Rec. 601 luma weights.
                int luma = (int) (0.299 * FastColor.ABGR32.m_266313_(abgr)
                    + 0.587 * FastColor.ABGR32.m_266446_(abgr)
                    + 0.114 * FastColor.ABGR32.m_266247_(abgr));
                grey.m_84988_(x, y, FastColor.ABGR32.m_266248_(FastColor.ABGR32.m_266503_(abgr), luma, luma, luma));
            }
        }
        return grey;
    }

    private DroneFeedFreeze() {}
}
