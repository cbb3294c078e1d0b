/*
 * Blocks teleport-to-entity requests from any player whom JourneyManager reports as travelling, by
 * cancelling the packet handler before it runs.
 */
package net.milelor.stagecoach.mixin;

import net.milelor.stagecoach.travel.JourneyManager;
import net.minecraft.network.protocol.game.ServerboundTeleportToEntityPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Refuses spectator teleport requests from players who are on a journey. */
@Mixin(ServerGamePacketListenerImpl.class)
abstract class ServerPlayNetworkHandlerMixin {

    /**
     * Shadowed field of the target listener, holding the player whose journey state is checked.
     */
    @Shadow
    public ServerPlayer f_9743_;

    /**
     * Injecting at HEAD makes cancellation skip the whole handler, so nothing of the request is
     * applied.
     */
    @Inject(method = "handleTeleportToEntityPacket", at = @At("HEAD"), cancellable = true)
    private void stagecoach$noSpectatorTeleportOnTheRoad(ServerboundTeleportToEntityPacket packet, CallbackInfo ci) {
        // Players who are not travelling fall through to the normal handler unchanged.
        if (JourneyManager.isTravelling(f_9743_.m_20148_())) {
            ci.cancel();
        }
    }
}
