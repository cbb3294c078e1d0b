/*
 * Holds the config key names in one immutable set, so other code can check a key read from the
 * config against it; Set.of rejects duplicate entries.
 */
package dev.welvotra.leashall.config;

import java.util.Set;

public final class LeashAllConfigKeyConstants {

    /**
     * The keys of the config file, one per LeashAllSettings component.
     */
    public static final Set<String> KNOWN_KEYS = Set.of(
            "useEntityAllowList",
            "allowedEntities",
            "blockedEntities",
            "maxLeashesPerPlayer",
            "disableLeashBreak");

    /**
     * Throws so that no instance can exist.
     */
    private LeashAllConfigKeyConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
