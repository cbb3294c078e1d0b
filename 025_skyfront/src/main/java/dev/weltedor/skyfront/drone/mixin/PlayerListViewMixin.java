package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.DroneLinks;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets a pilot hear broadcasts near their drone's view: after the normal broadcast, the packet is
 * also sent to pilots in the same dimension who were out of range themselves but whose view
 * position is in range.
 */
@Mixin(PlayerList.class)
public abstract class PlayerListViewMixin {

    /**
     * Runs at TAIL, after the normal broadcast has gone to everyone in range.
     */
    @Inject(method = "broadcast", at = @At("TAIL"))
    private void sfw$heardFromDrone(@Nullable Player except, double x, double y, double z, double radius,
                                    ResourceKey<Level> dimension, Packet<?> packet, CallbackInfo ci) {
        // Compared squared, e.g. radius 16 gives 256.
        double radiusSq = radius * radius;
        DroneLinks.forEachPilotView((pilot, view) -> {
            // The excluded player is skipped for drone views too. Pilots in other dimensions never
            // get the packet.
            if (pilot == except || pilot.m_9236_().m_46472_() != dimension) {
                return;
            }
            // Pilots already in range got the packet from the normal broadcast.
            if (pilot.m_20275_(x, y, z) >= radiusSq && view.m_82531_(x, y, z) < radiusSq) {
                // Each pilot gets the packet at most once: either from vanilla or from here, never
                // both.
                pilot.f_8906_.m_9829_(packet);
            }
        });
    }
}
