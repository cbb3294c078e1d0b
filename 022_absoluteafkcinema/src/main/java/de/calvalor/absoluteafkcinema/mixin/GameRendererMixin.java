/*
 * Three injections into the game renderer apply cinematic effects each frame. One scales the
 * returned FOV by ClientHooks.fovScale(). One tilts the pose stack by ClientHooks.roll() right
 * after camera setup. One draws CinemaHud into a fresh GuiGraphics before the first overlay lookup
 * in the frame method, which is what ordinal = 0 selects. Every hook reads its state per frame
 * from ClientHooks or CinemaController and changes nothing in its neutral case.
 */
package de.calvalor.absoluteafkcinema.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.calvalor.absoluteafkcinema.client.CinemaController;
import de.calvalor.absoluteafkcinema.client.CinemaHud;
import de.calvalor.absoluteafkcinema.client.ClientHooks;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {

    @Shadow @Final private Minecraft f_109059_;
    @Shadow @Final private RenderBuffers f_109064_;

    /** Zooms the projection for cinematic shots; leaves hands alone (useFovSetting=false). */
    @Inject(method = "m_109141_", at = @At("RETURN"),
            cancellable = true)
    private void absoluteafkcinema$zoom(Camera camera, float partialTick, boolean useFovSetting,
                                        CallbackInfoReturnable<Double> cir) {
        // Returning before touching cir keeps vanilla's value for these calls.
        if (!useFovSetting) {
            return;
        }
        double scale = ClientHooks.fovScale();
        // A scale of exactly 1.0 skips setReturnValue. Any other value multiplies: a returned 70.0
        // with scale 0.5 becomes 35.0, a narrower, zoomed-in view.
        if (scale != 1.0D) {
            cir.setReturnValue(cir.getReturnValue() * scale);
        }
    }

    /**
     * Right after the camera is set up, appends a Z rotation to the pose stack so the
     * whole world tilts for dutch angles.
     */
    @Inject(method = "m_109089_",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/Camera;m_90575_"
                            + "(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;"
                            + "ZZF)V",
                     shift = At.Shift.AFTER))
    private void absoluteafkcinema$roll(float partialTick, long nanos, PoseStack poseStack,
                                        CallbackInfo ci) {
        float roll = ClientHooks.roll();
        // Zero roll appends nothing, leaving the pose stack exactly as vanilla built it.
        if (roll != 0.0F) {
            poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        }
    }

    /**
     * Draws the AFK HUD while the cinema is showing, a level is loaded and no screen is
     * open, just before the renderer checks for an overlay.
     */
    @Inject(method = "m_109093_(FJZ)V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/Minecraft;m_91265_()Lnet/minecraft/client/gui/screens/Overlay;",
                     ordinal = 0))
    private void absoluteafkcinema$drawCinemaOverlay(float partialTick, long nanos,
                                                     boolean renderLevel, CallbackInfo ci) {
        // Any one failing condition skips the HUD for this frame. These are renderLevel false,
        // f_91073_ null, f_91080_ set, or the controller not showing. The null check runs before
        // any HUD code.
        if (!renderLevel || f_109059_.f_91073_ == null || f_109059_.f_91080_ != null
                || !CinemaController.INSTANCE.isShowing()) {
            return;
        }
        // A new GuiGraphics is built each frame on f_109064_'s buffers, so no graphics object
        // outlives the frame.
        GuiGraphics graphics = new GuiGraphics(f_109059_, f_109064_.m_110104_());
        CinemaHud.render(graphics, f_109059_.m_91268_().m_85445_(),
                f_109059_.m_91268_().m_85446_());
        graphics.m_280262_();
    }
}
