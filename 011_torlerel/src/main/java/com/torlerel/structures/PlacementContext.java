/*
 * Immutable record of why a structure is being placed, world generation or a spawn request, with
 * an optional spawner name, target player and set of chunk owners allowed for the placement.
 */
package com.torlerel.structures;

import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class PlacementContext {
    public final boolean isWorldgen;
    public final boolean isSpawned;
    @Nullable public final String spawnerUsername;
    @Nullable public final UUID targetPlayerUUID;
    @Nullable public final Set<UUID> allowedChunkOwners;

    public PlacementContext(boolean isWorldgen, boolean isSpawned,
                            @Nullable String spawnerUsername, @Nullable UUID targetPlayerUUID,
                            @Nullable Set<UUID> allowedChunkOwners) {
        this.isWorldgen = isWorldgen;
        this.isSpawned = isSpawned;
        this.spawnerUsername = spawnerUsername;
        this.targetPlayerUUID = targetPlayerUUID;
        this.allowedChunkOwners = allowedChunkOwners;
    }

    /**
     * The two factories always set the flags as opposites, and for world generation every nullable
     * field is null.
     */
    public static PlacementContext worldgen() {
        return new PlacementContext(true, false, null, null, null);
    }

    /**
     * Any argument may be null; the set is stored as given, so later changes by the caller show
     * through.
     */
    public static PlacementContext spawned(@Nullable String spawnerUsername, @Nullable UUID targetPlayerUUID, @Nullable Set<UUID> allowedOwners) {
        return new PlacementContext(false, true, spawnerUsername, targetPlayerUUID, allowedOwners);
    }
}
