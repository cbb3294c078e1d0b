/*
 * Mutable holder for the general lighting settings and their defaults. copy() builds a
 * field-by-field duplicate, so editing the copy leaves the source unchanged.
 */
package dev.renrorio.core.config;

import dev.renrorio.api.Falloff;

/**
 * Platform-independent view of RenroRio's general settings.
 */
public final class CoreConfig {
	/**
	 * By Quality's table, FANCY means a 50 ms minimum rebuild interval, dynamic lighting on, and
	 * hysteresis scale 1.0.
	 */
	public Quality quality = Quality.FANCY;
	public boolean entitiesEmitLight = true;
	public boolean selfEmitsLight = true;
	public boolean waterSensitivityChecks = true;
	public boolean enableColoredLight = true;
	public boolean enableServerSyncedSources = true;
	public Falloff defaultFalloff = Falloff.LINEAR;

	// Debug-overlay toggles (0 = off).
	public int debugDisplayLightLevels = 0;
	public int debugDisplayCellGrid = 0;
	public int debugDisplayChunkRebuilds = 0;

	/**
	 * Any field added to this class must also be copied here, or copies fall back to that field's
	 * default.
	 */
	public CoreConfig copy() {
		CoreConfig c = new CoreConfig();
		c.quality = quality;
		c.entitiesEmitLight = entitiesEmitLight;
		c.selfEmitsLight = selfEmitsLight;
		c.waterSensitivityChecks = waterSensitivityChecks;
		c.enableColoredLight = enableColoredLight;
		c.enableServerSyncedSources = enableServerSyncedSources;
		c.defaultFalloff = defaultFalloff;
		c.debugDisplayLightLevels = debugDisplayLightLevels;
		c.debugDisplayCellGrid = debugDisplayCellGrid;
		c.debugDisplayChunkRebuilds = debugDisplayChunkRebuilds;
		return c;
	}
}
