/*
 * Possible outcomes of a structure placement.
 */
package com.torlerel.structures;

public enum PlacementResult {
    SPAWNED,
    ERROR_CHUNK_CLAIMED,
    ERROR_SAFE_LOCATION,
    ERROR_FILENAME_MISSING,
    ERROR_INVALID_NBT,
    ERROR_ENTITY_MOD_MISSING,
    ERROR_PLAYER_OFFLINE,
    ERROR_INTERNAL;

    /**
     * Only SPAWNED counts; every ERROR_ value returns false.
     */
    public boolean isSuccess() { return this == SPAWNED; }
}
