package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.client.DroneControl;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a piloted drone on the client: removal of a protected entity is deferred to
 * {@link DroneControl}, and entity additions are bracketed so tracker replacements can be handled.
 */
@Mixin(ClientLevel.class)
public class ClientLevelDroneMixin {
    /**
     * Runs before vanilla removal. For protected ids, the removal and its reason go to
     * DroneControl and the vanilla call never runs.
     */
    @Inject(method = "removeEntity", at = @At("HEAD"), cancellable = true)
    private void skyfront$keepPilotedDrone(int id, Entity.RemovalReason reason, CallbackInfo info) {
        if (DroneControl.isProtectedEntity(id)) {
            DroneControl.deferRemoval(id, reason);
            info.cancel();
        }
    }

    /**
     * Pairs with the TAIL hook below, so every begin is followed by a finish for the same entity.
     */
    @Inject(method = "addEntity(ILnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private void skyfront$beginTrackerReplacement(int entityId, Entity entity, CallbackInfo info) {
        DroneControl.beginTrackerReplacement(entity);
    }

    @Inject(method = "addEntity(ILnet/minecraft/world/entity/Entity;)V", at = @At("TAIL"))
    private void skyfront$finishTrackerReplacement(int entityId, Entity entity, CallbackInfo info) {
        DroneControl.finishTrackerReplacement(entity);
    }
}
