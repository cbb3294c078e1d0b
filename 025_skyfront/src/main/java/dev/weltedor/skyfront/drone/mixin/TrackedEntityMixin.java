package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.DroneLongRange;
import dev.weltedor.skyfront.drone.TrackerAccess;

import java.util.Set;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerPlayerConnection;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets an entity be tracked by a player when {@link DroneLongRange} says the player sees it through
 * a drone, in place of vanilla's own range check, and exposes the tracker entry through
 * {@link TrackerAccess.Entry}.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public abstract class TrackedEntityMixin implements TrackerAccess.Entry {
    @Shadow
    @Final
    ServerEntity f_140471_;

    @Shadow
    @Final
    Entity f_140472_;

    @Shadow
    @Final
    private Set<ServerPlayerConnection> f_140475_;

    @Shadow
    public abstract void m_140497_(ServerPlayer entity);

    /**
     * When {@link DroneLongRange} shows this entity to the player (and the entity may be seen by
     * them), add the player to {@code f_140475_} and skip vanilla's check. The spawn packet is only
     * sent the first time they become tracked.
     */
    @Inject(method = "updatePlayer", at = @At("HEAD"), cancellable = true)
    private void sfw$shownThroughDrone(ServerPlayer player, CallbackInfo ci) {
        // A player's own entity is left to vanilla.
        if (player == f_140472_) return;
        // shows is told whether the player's connection is already in f_140475_. Both it and
        // m_6459_ must pass; if either fails, vanilla's updatePlayer runs as usual.
        if (DroneLongRange.shows(player, f_140472_, f_140475_.contains(player.f_8906_)) && f_140472_.m_6459_(player)) {
            // add returns false when the connection was already present, so m_8541_ runs only when
            // it is newly added, not on every update.
            if (f_140475_.add(player.f_8906_)) {
                f_140471_.m_8541_(player);
            }
            ci.cancel();
        }
    }

    /**
     * Runs this entry's tracking update for one player.
     */
    @Override
    public void sfw$updatePlayer(ServerPlayer player) {
        m_140497_(player);
    }

    /**
     * The connections currently tracking this entity.
     */
    @Override
    public Set<ServerPlayerConnection> sfw$seenBy() {
        // Returns the live set itself, not a copy, so changes through it change this entry's
        // tracking.
        return f_140475_;
    }
}
