/*
 * Decides whether an entity may be leashed under the given settings. The allow and block lists are
 * parsed into matchers once for each settings instance and reused until a different instance
 * arrives. A block-list match always refuses the entity, and the allow list is only checked when
 * useEntityAllowList is on.
 */
package dev.welvotra.leashall.config;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class LeashEntityFilter {

    static volatile LeashAllSettings cachedSettings;
    static volatile EntityListMatcher cachedAllowMatcher;
    static volatile EntityListMatcher cachedBlockMatcher;

    private LeashEntityFilter() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static synchronized boolean isEntityAllowed(Entity entity, LeashAllSettings settings) {
        ensureMatchers(settings);
        EntityType<?> entityType = entity.m_6095_();

        if (cachedBlockMatcher.matches(entityType)) {
            return false;
        }

        return !settings.useEntityAllowList() || cachedAllowMatcher.matches(entityType);
    }

    private static void ensureMatchers(LeashAllSettings settings) {
        if (settings == cachedSettings) {
            return;
        }
        cachedAllowMatcher = EntityListMatcher.createAndGetParsed(
                settings.allowedEntities(), "allowedEntities");
        cachedBlockMatcher = EntityListMatcher.createAndGetParsed(
                settings.blockedEntities(), "blockedEntities");
        // Set last, after both matchers, so the reference check in ensureMatchers passes only once
        // the matchers belong to these settings; an equal but newly built record still triggers a
        // reparse.
        cachedSettings = settings;
    }
}
