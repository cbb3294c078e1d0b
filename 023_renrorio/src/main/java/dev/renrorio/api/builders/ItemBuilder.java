/*
 * Fluent builder for an ItemLightDefinition keyed by a non-empty item id: luminance, water
 * sensitivity, tint and a per-stack function can be set in any order, then build copies the
 * current values into a record and register hands it to the backend.
 */
package dev.renrorio.api.builders;

import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.api.StackLuminanceFunction;
import dev.renrorio.api.RenroRioAPI;

import org.jetbrains.annotations.Nullable;

public final class ItemBuilder {

    private final String itemId;
    private final RenroRioAPI.Backend backend;
    private double luminance = 0.0;
    private boolean waterSensitive = false;
    private float r = 1f;
    private float g = 1f;
    private float b = 1f;
    @Nullable private StackLuminanceFunction dynamicLuminance = null;

    public ItemBuilder(String itemId, RenroRioAPI.Backend backend) {
        if (itemId == null || itemId.isEmpty()) {
            throw new IllegalArgumentException("itemId must be non-empty");
        }
        this.itemId = itemId;
        this.backend = backend;
    }

    public ItemBuilder luminance(double luminance) {
        // The negated test also rejects NaN, which fails every comparison.
        if (!(luminance >= 0) || luminance > 15) {
            throw new IllegalArgumentException("luminance must be in [0, 15]: " + luminance);
        }
        this.luminance = luminance;
        return this;
    }

    public ItemBuilder waterSensitive(boolean waterSensitive) {
        this.waterSensitive = waterSensitive;
        return this;
    }

    /**
     * Colour components are stored without range checks, unlike luminance.
     */
    public ItemBuilder color(float r, float g, float b) {
        this.r = r; this.g = g; this.b = b;
        return this;
    }

    /** Install a per-stack dynamic-luminance function. */
    public ItemBuilder dynamicLuminance(@Nullable StackLuminanceFunction fn) {
        // Passing null clears a previously set function.
        this.dynamicLuminance = fn;
        return this;
    }

    /** Builds and returns the definition without registering it. */
    public ItemLightDefinition build() {
        // Each call creates a fresh record from the current fields, so the builder can be changed
        // and built again.
        return new ItemLightDefinition(itemId, luminance, waterSensitive, r, g, b, dynamicLuminance);
    }

    public void register() {
        backend.registerItem(build());
    }
}
