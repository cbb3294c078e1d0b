package net.milelor.stagecoach.mixin;

import net.milelor.stagecoach.travel.JourneyManager;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into ServerPlayer to lock the camera while travelling and to carry journey state in the
 * player's saved data.
 */
@Mixin(ServerPlayer.class)
abstract class ServerPlayerEntityMixin {

    /** While travelling, the camera may only be reset to the player itself, never moved to another entity. */
    @Inject(method = "setCamera", at = @At("HEAD"), cancellable = true)
    private void stagecoach$keepOwnCameraOnTheRoad(@Nullable Entity entity, CallbackInfo ci) {
        // The cast through Object is needed because this mixin class is not a ServerPlayer at
        // compile time.
        ServerPlayer self = (ServerPlayer) (Object) this;
        // A null target and the player itself both pass through, so resetting the camera always
        // works, even mid-journey.
        if (entity != null && entity != self && JourneyManager.isTravelling(self.m_20148_())) {
            ci.cancel();
        }
    }

    /** Stores and restores the player's journey state alongside the player's own save data. */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void stagecoach$writeJourney(CompoundTag nbt, CallbackInfo ci) {
        // Runs at TAIL, after the player's own fields are written, so the journey keys are added
        // to the same compound.
        JourneyManager.writeMirror((ServerPlayer) (Object) this, nbt);
    }

    /**
     * Runs after the player's own fields are read, so restoring journey state sees a fully loaded
     * player.
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void stagecoach$readJourney(CompoundTag nbt, CallbackInfo ci) {
        JourneyManager.readMirror((ServerPlayer) (Object) this, nbt);
    }
}
