package dev.welvotra.leashall.follow;

/**
 * How a leashed mob type is pulled: flying types in three dimensions, jumping types only
 * horizontally.
 */
public enum LeashFollowProfile {
    LIGHT_FLYING,
    HEAVY_FLYING,
    JUMPING,
    BOSS_HEAVY
}
