package dev.renrorio.core.config;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.ItemLightDefinition;

import java.util.List;
import java.util.Map;

/** An immutable merged view of all definition layers, swapped atomically on publish. */
public record DefinitionSnapshot(Map<String, ItemLightDefinition> items, List<EntityLightDefinition> entities) {
	/**
	 * Value before the first publish: item lookups return null and the entity list is empty.
	 */
	public static final DefinitionSnapshot EMPTY = new DefinitionSnapshot(Map.of(), List.of());
}
