package dev.welvotra.leashall.follow;

/**
 * Distances are in blocks, pulls and speeds in blocks per tick. The pull grows from minPull at
 * slackDistance to maxPull at fullPullDistance and beyond; damping is the share of the old motion
 * kept while pulled; verticalFactor scales the vertical pull (for jumping mobs: the hop taken from
 * the ground).
 */
public record LeashFollowTuning(
        double slackDistance,
        double fullPullDistance,
        double breakDistance,
        double minPull,
        double maxPull,
        double damping,
        double maxSpeed,
        double verticalFactor
) {
}
