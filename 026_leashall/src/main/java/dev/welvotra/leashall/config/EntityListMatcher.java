package dev.welvotra.leashall.config;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

/**
 * An entity list from the config: plain entries are entity type ids, entries starting with '#' are
 * entity type tags.
 */
public final class EntityListMatcher {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Set<ResourceLocation> ids;
    private final List<TagKey<EntityType<?>>> tags;

    private EntityListMatcher(Set<ResourceLocation> ids, List<TagKey<EntityType<?>>> tags) {
        this.ids = ids;
        this.tags = tags;
    }

    /**
     * Entries are trimmed; blank ones are skipped, and one that is no valid id is skipped with a
     * warning naming the list.
     */
    public static EntityListMatcher createAndGetParsed(List<String> entries, String listName) {
        var ids = new HashSet<ResourceLocation>();
        var tags = new ArrayList<TagKey<EntityType<?>>>();
        for (String raw : entries) {
            String entry = raw.trim();
            if (entry.isEmpty()) {
                continue;
            }

            boolean isTag = entry.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(isTag ? entry.substring(1) : entry);
            if (id == null) {
                LOGGER.warn("[LeashAll] {}: ignoring invalid entry '{}'", listName, raw);
            } else if (isTag) {
                tags.add(TagKey.m_203882_(Registries.f_256939_, id));
            } else {
                ids.add(id);
            }
        }
        return new EntityListMatcher(ids, tags);
    }

    /**
     * True when the type's id is listed or the type is in a listed tag; an empty list matches
     * nothing.
     */
    public boolean matches(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        if (id != null && ids.contains(id)) {
            return true;
        }
        for (var tag : tags) {
            if (type.m_204039_(tag)) {
                return true;
            }
        }
        return false;
    }
}
