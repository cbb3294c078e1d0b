/*
 * Holds the parsed settings plus which config keys were found and which could not be read, so
 * callers can check completeness and read failures.
 */
package dev.welvotra.leashall.config;

import java.util.Set;

public record ParsedLeashAllConfig(
        LeashAllSettings settings,
        Set<String> presentKeys,
        Set<String> unreadableKeys
) {
    public boolean hasEveryKey() {
        return presentKeys.containsAll(LeashAllConfigKeyConstants.KNOWN_KEYS);
    }

    public boolean hasUnreadableValues() {
        return !unreadableKeys.isEmpty();
    }
}
