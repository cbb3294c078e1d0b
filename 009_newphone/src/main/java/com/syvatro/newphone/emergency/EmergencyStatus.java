/*
 * Lifecycle states of an emergency call; every state except CLOSED and CANCELLED counts as active.
 */
package com.syvatro.newphone.emergency;

public enum EmergencyStatus {
    WAITING,
    ACCEPTED,
    RESPONDING,
    ON_SCENE,
    CLOSED,
    CANCELLED;

    public boolean active() {
        return this != CLOSED && this != CANCELLED;
    }
}
