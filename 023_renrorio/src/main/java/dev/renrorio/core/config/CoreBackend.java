/*
 * Routes public API calls into the core. Item and entity registrations go into the Java layer of
 * the definition registry and are published at once. Behaviors are wrapped in an adapter and added
 * to the lighting engine, and scanners go to the scanner registry. Reads come from the registry's
 * current snapshot, so they see only what the last publish merged.
 */
package dev.renrorio.core.config;

import dev.renrorio.api.EntityLightDefinition;
import dev.renrorio.api.InventoryScanner;
import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.LightBehavior;
import dev.renrorio.api.RenroRioAPI;
import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.core.engine.source.LightBehaviorAdapter;
import dev.renrorio.core.scan.InventoryScannerRegistry;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the public API facade backed by the core definition registry, scanner registry and lighting engine.
 */
public final class CoreBackend implements RenroRioAPI.Backend {
	private final DefinitionRegistry definitions;
	private final InventoryScannerRegistry scanners;
	private final LightingEngine engine;

	public CoreBackend(DefinitionRegistry definitions, InventoryScannerRegistry scanners, LightingEngine engine) {
		this.definitions = definitions;
		this.scanners = scanners;
		this.engine = engine;
	}

	@Override
	public void registerItem(ItemLightDefinition def) {
		definitions.registerJavaItem(def);
		// Publishing on each call rebuilds the snapshot and fires invalidation listeners; without
		// it, viewItem would not see the new definition. A same-id item from either JSON layer
		// still overrides it in the merge.
		definitions.publish();
	}

	@Override
	public void registerEntity(EntityLightDefinition def) {
		definitions.registerJavaEntity(def);
		definitions.publish();
	}

	@Override
	public void registerBehavior(LightBehavior behavior) {
		engine.addSource(new LightBehaviorAdapter(behavior));
	}

	@Override
	public void registerScanner(InventoryScanner scanner) {
		scanners.register(scanner);
	}

	@Override
	public @Nullable ItemLightDefinition viewItem(String itemId) {
		// Returns null when no layer defines the id.
		return definitions.snapshot().items().get(itemId);
	}

	@Override
	public List<EntityLightDefinition> viewEntityDefinitions() {
		return definitions.snapshot().entities();
	}

	@Override
	public List<InventoryScanner> viewInventoryScanners() {
		return scanners.scanners();
	}
}
