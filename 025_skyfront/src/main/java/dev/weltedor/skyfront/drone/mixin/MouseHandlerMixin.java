package dev.weltedor.skyfront.drone.mixin;

import com.mojang.blaze3d.Blaze3D;

import dev.weltedor.skyfront.drone.client.DroneControl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands mouse input to the drone while it holds the screen: clicks go to {@link DroneControl}
 * instead of the player, and mouse movement steers the drone instead of turning the player.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {

    @Shadow
    private double f_91516_;

    @Shadow
    private double f_91517_;

    @Shadow
    private double f_91519_;

    @Shadow
    private boolean f_91520_;

    // GLFW mouse button and action values.
    private static final int LEFT_BUTTON = 0;
    private static final int RIGHT_BUTTON = 1;
    private static final int PRESSED = 1;

    /** Set while {@code onMove} is calling {@code turnPlayer}. */
    @Unique
    private boolean skyfront$cursorEvent;

    /**
     * Routes mouse presses to the drone while it holds the screen and no other screen is open.
     */
    @Inject(method = "onPress(JIII)V", at = @At("HEAD"), cancellable = true)
    private void skyfront$droneMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        // Any non-press action of the left button clears the release button.
        if (button == LEFT_BUTTON && action != PRESSED) {
            DroneControl.setReleaseButton(false);
        }
        // Releases and repeats fall through to vanilla here, and so does every press while the
        // drone does not hold the screen.
        if (action != PRESSED || !DroneControl.holdsTheScreen()) {
            return;
        }
        // Only presses in the game window count.
        if (window != Minecraft.m_91087_().m_91268_().m_85439_()) {
            return;
        }
        if (Minecraft.m_91087_().f_91080_ != null) {
            // A screen is open; let it handle the click.
            return;
        }
        if (DroneControl.isFpvStatic()) {
            // Right click ends the held picture; every press is swallowed in this mode.
            if (button == RIGHT_BUTTON) {
                DroneControl.endHeldPicture();
            }
            ci.cancel();
            return;
        }
        // Outside FPV static mode, non-left presses go to vanilla.
        if (button != LEFT_BUTTON) return;

        // The left press is consumed. The release check above clears the flag again, even when the
        // press came while the drone did not hold the screen.
        DroneControl.setReleaseButton(true);
        ci.cancel();
    }

    /** Marks the {@code turnPlayer} call made from {@code onMove}. */
    @Inject(method = "onMove(JDD)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/MouseHandler;turnPlayer()V"))
    private void skyfront$beginCursorTurn(long window, double x, double y, CallbackInfo ci) {
        // Brackets the turnPlayer call inside onMove, so skyfront$steerDrone can tell it apart
        // from other calls.
        this.skyfront$cursorEvent = true;
    }

    @Inject(method = "onMove(JDD)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/MouseHandler;turnPlayer()V", shift = At.Shift.AFTER))
    private void skyfront$endCursorTurn(long window, double x, double y, CallbackInfo ci) {
        this.skyfront$cursorEvent = false;
    }

    /**
     * Steers the drone with the accumulated mouse movement instead of turning the player. Calls
     * coming from {@code onMove} are skipped.
     */
    @Inject(method = "turnPlayer()V", at = @At("HEAD"), cancellable = true)
    private void skyfront$steerDrone(CallbackInfo ci) {
        // Vanilla turning is cancelled whenever the drone holds the screen, even when steering is
        // then skipped.
        if (!DroneControl.holdsTheScreen()) return;
        ci.cancel();
        // Calls from onMove do nothing. The deltas are not cleared, so they keep adding up for the
        // next other call.
        if (this.skyfront$cursorEvent) return;

        // f_91519_ is reset right away, so movementTime covers exactly one interval between
        // steering calls.
        double now = Blaze3D.m_83640_();
        double movementTime = now - this.f_91519_;
        this.f_91519_ = now;

        Minecraft minecraft = Minecraft.m_91087_();
        if (DroneControl.isActive() && this.f_91520_ && minecraft.m_91302_() && minecraft.f_91074_ != null) {
            // Same sensitivity mapping the player's own turn uses.
            double sensitivity = ((Double)minecraft.f_91066_.m_231964_().m_231551_()).doubleValue() * 0.6 + 0.2;
            // E.g. an option of 0.5 gives sensitivity 0.5, and 0.5³ · 8 · 0.15 = 0.15.
            double scale = sensitivity * sensitivity * sensitivity * 8.0 * 0.15;
            // Honour the invert-Y option.
            double invertY = minecraft.f_91066_.m_231820_().m_231551_() ? -1.0 : 1.0;
            // Passes both the scaled and the raw deltas, with invert-Y applied to both Y values.
            DroneControl.steer(
                    this.f_91516_ * scale,
                    this.f_91517_ * scale * invertY,
                    this.f_91516_,
                    this.f_91517_ * invertY,
                    movementTime
            );
        }
        // Cleared even when no steering happened, so movement from before activation does not
        // carry over.
        this.f_91516_ = 0.0;
        this.f_91517_ = 0.0;
    }
}
