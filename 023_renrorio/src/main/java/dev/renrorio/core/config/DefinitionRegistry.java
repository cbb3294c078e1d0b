package dev.renrorio.core.config;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.ItemLightDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Merges {@link ItemLightDefinition} / {@link EntityLightDefinition} from the four layers and publishes an immutable {@link DefinitionSnapshot}.
 * For items with the same id, resource-pack JSON &gt; mod-jar JSON &gt; Java API &gt; built-in.
 *
 * <p>{@link #publish()} must be called after a layer changes; Java API registrations call it themselves.
 */
public final class DefinitionRegistry {
	// Item layers keyed by item id.
	private Map<String, ItemLightDefinition> builtinItems = new HashMap<>();
	private Map<String, ItemLightDefinition> javaItems = new HashMap<>();
	private Map<String, ItemLightDefinition> modJarJsonItems = new HashMap<>();
	private Map<String, ItemLightDefinition> resourcePackJsonItems = new HashMap<>();

	// Entity layers, concatenated in layer order on publish.
	private List<EntityLightDefinition> builtinEntities = new ArrayList<>();
	private List<EntityLightDefinition> javaEntities = new ArrayList<>();
	private List<EntityLightDefinition> modJarJsonEntities = new ArrayList<>();
	private List<EntityLightDefinition> resourcePackJsonEntities = new ArrayList<>();

	/**
	 * Volatile so other threads see a fully built snapshot as soon as publish assigns it, without
	 * locking.
	 */
	private volatile DefinitionSnapshot snapshot = DefinitionSnapshot.EMPTY;
	/**
	 * Copy-on-write, so listeners can be added while publish is iterating over them.
	 */
	private final CopyOnWriteArrayList<CacheInvalidationListener> listeners = new CopyOnWriteArrayList<>();

	public DefinitionSnapshot snapshot() { return snapshot; }

	public void addInvalidationListener(CacheInvalidationListener l) { listeners.add(l); }

	/**
	 * Setters copy their input and do not publish, so publish() must follow before the change is
	 * seen.
	 */
	public void setBuiltinLayer(Map<String, ItemLightDefinition> items) {
		this.builtinItems = new HashMap<>(items);
	}

	public void setJavaLayer(Map<String, ItemLightDefinition> items) {
		this.javaItems = new HashMap<>(items);
	}

	public void setModJarJsonLayer(Map<String, ItemLightDefinition> items) {
		this.modJarJsonItems = new HashMap<>(items);
	}

	public void setResourcePackJsonLayer(Map<String, ItemLightDefinition> items) {
		this.resourcePackJsonItems = new HashMap<>(items);
	}

	/**
	 * A later registration with the same id replaces the earlier one within the Java layer.
	 */
	public void registerJavaItem(ItemLightDefinition def) {
		javaItems.put(def.itemId(), def);
	}

	public void setBuiltinEntities(List<EntityLightDefinition> entities) {
		this.builtinEntities = new ArrayList<>(entities);
	}

	/**
	 * Replaces the whole Java entity layer, including anything added earlier through
	 * registerJavaEntity.
	 */
	public void setJavaEntities(List<EntityLightDefinition> entities) {
		this.javaEntities = new ArrayList<>(entities);
	}

	public void setModJarJsonEntities(List<EntityLightDefinition> entities) {
		this.modJarJsonEntities = new ArrayList<>(entities);
	}

	public void setResourcePackJsonEntities(List<EntityLightDefinition> entities) {
		this.resourcePackJsonEntities = new ArrayList<>(entities);
	}

	/**
	 * Entities are appended, not keyed by id, so repeated registrations are all kept.
	 */
	public void registerJavaEntity(EntityLightDefinition def) {
		javaEntities.add(def);
	}

	/**
	 * Rebuild the snapshot from all four layers and notify listeners (caches must clear since per-id definitions
	 * or entity matchers may have changed).
	 */
	public void publish() {
		Map<String, ItemLightDefinition> mergedItems = new HashMap<>();
		// The putAll order sets precedence: each later layer overwrites earlier ones for the same
		// id, so the resource-pack layer wins.
		mergedItems.putAll(builtinItems);
		mergedItems.putAll(javaItems);
		mergedItems.putAll(modJarJsonItems);
		mergedItems.putAll(resourcePackJsonItems);

		// Entities are never de-duplicated. The order is builtin, Java, mod jar, then resource
		// pack.
		List<EntityLightDefinition> mergedEntities = new ArrayList<>(builtinEntities.size() + javaEntities.size()
				+ modJarJsonEntities.size() + resourcePackJsonEntities.size());
		mergedEntities.addAll(builtinEntities);
		mergedEntities.addAll(javaEntities);
		mergedEntities.addAll(modJarJsonEntities);
		mergedEntities.addAll(resourcePackJsonEntities);

		// Map.copyOf and List.copyOf throw on null keys, values or elements. They do so before the
		// assignment, so the old snapshot stays and no listener runs.
		snapshot = new DefinitionSnapshot(Map.copyOf(mergedItems), List.copyOf(mergedEntities));
		for (CacheInvalidationListener l : listeners) {
			try {
				l.onDefinitionsChanged();
			} catch (RuntimeException ignored) {
				// One faulty listener must not block the rest.
			}
		}
	}
}
