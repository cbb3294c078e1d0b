package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.client.DroneControl;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Extends the entity render distance while the drone camera is active.
 */
@Mixin(Entity.class)
public class EntityRenderRangeMixin {

    /** Render range in blocks while the drone camera is active. */
    private static final double DRONE_RENDER_RANGE = 320.0;

    /**
     * Compared squared to skip a square root: 320 squared is 102400. While active, this replaces
     * the vanilla result both ways, so anything nearer than 320 blocks renders and anything
     * farther does not.
     */
    @Inject(method = "shouldRenderAtSqrDistance", at = @At("HEAD"), cancellable = true)
    private void skyfront$reachForDroneCamera(double sqrDistance, CallbackInfoReturnable<Boolean> cir) {
        if (DroneControl.isActive()) {
            cir.setReturnValue(sqrDistance < DRONE_RENDER_RANGE * DRONE_RENDER_RANGE);
        }
    }
}
