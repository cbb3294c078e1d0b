package dev.welvotra.leashall.config;

import java.util.List;

/**
 * Lists are copied into immutable lists. List.copyOf throws NullPointerException on a null list or
 * a null element, so settings never hold nulls.
 */
public record LeashAllSettings(
        boolean useEntityAllowList,
        List<String> allowedEntities,
        List<String> blockedEntities,
        int maxLeashesPerPlayer,
        boolean disableLeashBreak
) {
    public LeashAllSettings {
        allowedEntities = List.copyOf(allowedEntities);
        blockedEntities = List.copyOf(blockedEntities);
    }

    /**
     * Default settings: entity filters are off (nothing blocked, no allow-list restriction),
     * the per-player leash cap is unlimited (-1) and leash breaking stays enabled.
     */
    public static LeashAllSettings createAndGetDefaults() {
        return new LeashAllSettings(false, List.of(), List.of(), -1, false);
    }
}
