package dev.weltedor.skyfront.drone.mixin;

import dev.weltedor.skyfront.drone.DroneLongRange;
import dev.weltedor.skyfront.drone.TrackerAccess;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.PlayerMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.commons.lang3.mutable.MutableObject;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Treats chunks streamed through a pilot's drone as watched by that pilot.
 * <p>
 * {@link #sfw$streamedToPilot} adds pilots to the players a chunk reports, and
 * {@link #sfw$notResentToPilot} skips the normal chunk load send for chunks that only the drone
 * view covers. The chunk map also exposes its entity trackers through {@link TrackerAccess.Map}.
 */
@Mixin(ChunkMap.class)
public abstract class ChunkMapMixin implements TrackerAccess.Map {

    @Shadow
    @Final
    ServerLevel f_140133_;

    @Shadow
    @Final
    private PlayerMap f_140149_;

    @Shadow
    @Final
    private Int2ObjectMap<?> f_140150_;

    @Shadow
    int f_140126_;

    /** Adds pilots whose drone view streams this chunk to the players returned for it. */
    @Inject(method = "getPlayers(Lnet/minecraft/world/level/ChunkPos;Z)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private void sfw$streamedToPilot(ChunkPos pos, boolean boundaryOnly, CallbackInfoReturnable<List<ServerPlayer>> cir) {
        // Stays null until a pilot has to be added, so in the common case the vanilla list is
        // returned untouched.
        List<ServerPlayer> result = null;
        // Candidates come only from f_140149_ for this chunk. A pilot not listed there is never
        // added here.
        for (ServerPlayer player : f_140149_.m_183926_(pos.m_45588_())) {
            if (!DroneLongRange.streams(player, f_140133_, pos.f_45578_, pos.f_45579_)) {
                continue;
            }
            // When only border chunks are asked for, the chunk must lie on the edge of the tracked area.
            if (boundaryOnly && !sfw$onTrackedBorder(player, pos.f_45578_, pos.f_45579_)) {
                continue;
            }
            if (result == null) {
                // Only copy the original list once a player actually has to be added.
                if (cir.getReturnValue().contains(player)) {
                    continue;
                }
                result = new ArrayList<>(cir.getReturnValue());
            } else if (result.contains(player)) {
                continue;
            }
            result.add(player);
        }
        // The return value is replaced only when something was added.
        if (result != null) {
            cir.setReturnValue(result);
        }
    }

    /**
     * Skips the normal chunk load send to a player when the chunk is outside the player's own view
     * distance and is streamed through the drone instead.
     */
    @Inject(method = "playerLoadedChunk(Lnet/minecraft/server/level/ServerPlayer;Lorg/apache/commons/lang3/mutable/MutableObject;Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At("HEAD"), cancellable = true)
    private void sfw$notResentToPilot(ServerPlayer player, MutableObject<ClientboundLevelChunkWithLightPacket> chunkPacketCache, LevelChunk chunk, CallbackInfo ci) {
        ChunkPos pos = chunk.m_7697_();
        SectionPos observer = player.m_8965_();
        // Within the player's own view distance: leave vanilla alone.
        if (ChunkMap.m_200878_(pos.f_45578_, pos.f_45579_, observer.m_123170_(), observer.m_123222_(), f_140126_)) {
            return;
        }
        // Outside the player's own range and not streamed, vanilla runs unchanged. Cancelling
        // affects only this player's call.
        if (DroneLongRange.streams(player, f_140133_, pos.f_45578_, pos.f_45579_)) {
            ci.cancel();
        }
    }

    /** Whether the chunk is tracked for the player, by their own view distance or through the drone. */
    @Unique
    private boolean sfw$isChunkTracked(ServerPlayer player, int chunkX, int chunkZ) {
        SectionPos observer = player.m_8965_();
        // The same range test as sfw$notResentToPilot, widened by the drone view.
        return ChunkMap.m_200878_(chunkX, chunkZ, observer.m_123170_(), observer.m_123222_(), f_140126_)
                || DroneLongRange.streams(player, f_140133_, chunkX, chunkZ);
    }

    /** Whether any neighbour of {@code (chunkX, chunkZ)} is not tracked for the player. */
    @Unique
    private boolean sfw$onTrackedBorder(ServerPlayer player, int chunkX, int chunkZ) {
        // Checks all eight neighbours and skips the chunk itself. One untracked neighbour is
        // enough.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && !sfw$isChunkTracked(player, chunkX + dx, chunkZ + dz)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The entity tracker for the given entity id, or null if none. */
    @Override
    @Nullable
    public TrackerAccess.Entry sfw$tracked(int id) {
        // Values of the map are cast to TrackerAccess.Entry. An unknown id gives null.
        return (TrackerAccess.Entry) f_140150_.get(id);
    }
}
