package com.eltavia.ship;

/**
 * Warp lifecycle state machine
 */
public enum WarpState {
    /** No active warp-related work */
    IDLE,

    /** A warp plan is being prepared */
    PLANNING,

    /** Warmup phase before the jump */
    WARMING_UP,

    /** Mid-transit */
    WARPING,

    /** Warp was aborted */
    ABORTED;

    public boolean isActive() {
        // PLANNING, IDLE and ABORTED are not active; only warmup and transit count.
        return this == WARMING_UP || this == WARPING;
    }
}
