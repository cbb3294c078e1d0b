/*
 * Mixin into the client camera that, after each run of the camera setup method, asks the cinema
 * controller for this frame's pose and writes it back through the two shadowed methods. A null
 * pose leaves the camera as vanilla set it, so the controller alone decides when the cinema takes
 * over.
 */
package de.calvalor.absoluteafkcinema.mixin;

import de.calvalor.absoluteafkcinema.client.CameraPose;
import de.calvalor.absoluteafkcinema.client.CinemaController;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow protected abstract void m_90572_(float yRot, float xRot);
    @Shadow protected abstract void m_90584_(double x, double y, double z);

    @Inject(
            method = "m_90575_",
            at = @At("TAIL")
    )
    private void absoluteafkcinema$applyCinemaPose(BlockGetter level, Entity entity,
                                                  boolean detached, boolean mirrored,
                                                  float partialTick, CallbackInfo ci) {
        // The double cast passes the live Camera, because at runtime this code runs inside Camera
        // itself.
        CameraPose pose = CinemaController.INSTANCE.poseForFrame(
                partialTick, (Camera) (Object) this);
        if (pose == null) {
            return;
        }
        // Replace the vanilla camera rotation and position with the cinematic pose.
        m_90572_(pose.yaw(), pose.pitch());
        m_90584_(pose.pos().f_82479_, pose.pos().f_82480_, pose.pos().f_82481_);
    }
}
