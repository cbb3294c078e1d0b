/*
 * Fixed set of warp failure reasons, each pairing a short snake_case code with a sentence written
 * for the player.
 */
package com.eltavia.warp;

/**
 * Enumeration of warp failure error codes.
 */
public enum WarpError {
    INSUFFICIENT_OXYGEN("insufficient_oxygen", "The ship's interior has insufficient oxygen."),
    INSUFFICIENT_THRUST("insufficient_thrust", "Not enough thrusters to lift ship mass."),
    INSUFFICIENT_FUEL("insufficient_fuel", "Insufficient fuel for warp jump."),
    TIER_RESTRICTED("tier_restricted", "Ship tier does not permit access to this destination."),
    DESTINATION_BLOCKED("destination_blocked", "Destination location is obstructed."),
    PERMISSION_DENIED("permission_denied", "You do not have permission to land at that claimed location."),
    NOT_SEALED("not_sealed", "Ship hull is not sealed."),
    NO_AIRLOCKS("no_airlocks", "Ship requires at least 2 airlocks."),
    NO_THRUSTERS("no_thrusters", "No thrusters detected on ship."),
    NO_WARP_PLANNED("no_warp_planned", "No warp plan active. Use /wd plan first."),
    WARP_IN_PROGRESS("warp_in_progress", "Warp already in progress."),
    NO_ACTIVE_SHIP("no_active_ship", "You are not near a Ship Core."),
    UNKNOWN_PLANET("unknown_planet", "Unknown planet or dimension.");

    /**
     * Lower-case form of the constant name, distinct for every constant.
     */
    public final String code;
    /**
     * Some texts state requirements directly, such as the two-airlock minimum and the /wd plan
     * command that NO_WARP_PLANNED refers to.
     */
    public final String description;

    WarpError(String code, String description) {
        this.code = code;
        this.description = description;
    }

}
