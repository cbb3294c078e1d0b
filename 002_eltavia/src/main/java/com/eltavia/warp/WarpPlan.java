/*
 * Carries the outcome of warp planning as a read-only value built only through the valid and
 * failed factories. A valid plan holds the ship, destination dimension and core position, fuel per
 * thruster and warmup ticks, and builds its summary message up front. A failed plan holds only a
 * status and message, with object fields null and numbers zero.
 */
package com.eltavia.warp;

import com.eltavia.ship.ShipStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Warp planning result
 */
public class WarpPlan {

    public enum Status {
        VALID,
        INVALID_HULL,
        INSUFFICIENT_THRUST,
        INSUFFICIENT_FUEL,
        DESTINATION_BLOCKED,
        PERMISSION_DENIED,
        TIER_RESTRICTED,
        UNKNOWN_DIMENSION,
        INSUFFICIENT_COMPUTATION
    }

    private final Status status;
    private final ShipStructure ship;
    private final ResourceLocation destinationDimension;
    private final BlockPos destinationCore;
    private final boolean playerSpecifiedDest;  // true = player entered explicit coords
    private final double fuelPerThruster;
    private final int warmupTicks;

    private final String message;

    private WarpPlan(Status status, ShipStructure ship, ResourceLocation destinationDimension,
                    BlockPos destinationCore, boolean playerSpecifiedDest,
                    double fuelPerThruster, int warmupTicks, String message) {
        this.status                = status;
        this.ship                  = ship;
        this.destinationDimension  = destinationDimension;
        this.destinationCore       = destinationCore;
        this.playerSpecifiedDest   = playerSpecifiedDest;
        this.fuelPerThruster       = fuelPerThruster;
        this.warmupTicks           = warmupTicks;
        this.message               = message;
    }

    /**
     * Always sets status VALID; dimension and coreDestination must be non-null because the summary
     * string dereferences them. Warmup seconds are ticks over 20.0, so 70 ticks show as 3.5s, and
     * fuel is rounded to two decimals in the text only.
     */
    public static WarpPlan valid(ShipStructure ship, ResourceLocation dimension, BlockPos coreDestination,
                                double fuelPerThruster, int warmupTicks, boolean playerSpecifiedDest) {
        return new WarpPlan(Status.VALID, ship, dimension, coreDestination, playerSpecifiedDest, fuelPerThruster, warmupTicks,
            String.format("Warp plan valid: %s @ %d,%d,%d | Fuel/thruster: %.2f | Warmup: %.1fs",
                dimension.m_135815_(), coreDestination.m_123341_(), coreDestination.m_123342_(), coreDestination.m_123343_(),
                fuelPerThruster, warmupTicks / 20.0));
    }

    public static WarpPlan failed(Status status, String message) {
        // Ship, dimension and core are null and the flag is false, so callers must check isValid
        // before using them; any Status is accepted here, VALID included.
        return new WarpPlan(status, null, null, null, false, 0, 0, message);
    }

    public boolean isValid() {
        return status == Status.VALID;
    }

    /** True when the player specified exact XYZ. */
    public boolean isPlayerSpecifiedDest() { return playerSpecifiedDest; }

    /** Returns the player's explicit destination, or null otherwise. */
    public BlockPos getDestinationXYZ() {
        // A plan without the flag returns null here even though getDestinationCore still returns
        // the position.
        return playerSpecifiedDest ? destinationCore : null;
    }

    public Status getStatus() {
        return status;
    }

    public ShipStructure getShip() {
        return ship;
    }

    public ResourceLocation getDestinationDimension() {
        return destinationDimension;
    }

    public BlockPos getDestinationCore() {
        return destinationCore;
    }

    /**
     * Fuel consumed per thruster block.
     */
    public double getFuelPerThruster() { return fuelPerThruster; }

    /** @deprecated use getFuelPerThruster() */
    @Deprecated
    public double getFuelRequired() { return fuelPerThruster; }

    /** Warmup phase length in game ticks (20 = 1 second). */
    public int getWarmupTicks() { return warmupTicks; }

    /**
     * Divides by 20.0 so fractions survive: 30 ticks give 1.5.
     */
    public double getWarmupSeconds() { return warmupTicks / 20.0; }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // On a failed plan the destination and core print as null.
        return "WarpPlan{status=" + status + ", dest=" + destinationDimension + " @ " + destinationCore +
               ", warmup=" + String.format("%.1fs", getWarmupSeconds()) + "}";
    }
}
