/*
 * Immutable description of light from a held item: base luminance, water sensitivity, an RGB tint
 * and an optional per-stack function. The white factory fixes the tint at 1,1,1, and both
 * factories leave the per-stack function null.
 */
package dev.renrorio.api;

import org.jetbrains.annotations.Nullable;

/**
 * Light emission from holding an item. {@code dynamicLuminance} is an
 * optional per-stack luminance function.
 */
public record ItemLightDefinition(
        String itemId,
        double luminance,
        boolean waterSensitive,
        float red, float green, float blue,
        @Nullable StackLuminanceFunction dynamicLuminance
) {
    public static ItemLightDefinition white(String itemId, double luminance, boolean waterSensitive) {
        return new ItemLightDefinition(itemId, luminance, waterSensitive, 1f, 1f, 1f, null);
    }

    public static ItemLightDefinition colored(
            String itemId, double luminance, boolean waterSensitive, float r, float g, float b) {
        return new ItemLightDefinition(itemId, luminance, waterSensitive, r, g, b, null);
    }

    @Nullable
    public StackLuminanceFunction dynamicLuminance() {
        return dynamicLuminance;
    }
}
