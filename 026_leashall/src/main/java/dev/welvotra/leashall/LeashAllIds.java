/*
 * Builds resource locations in the mod's fixed namespace, so callers pass only the path.
 */
package dev.welvotra.leashall;

import net.minecraft.resources.ResourceLocation;

public final class LeashAllIds {

    private LeashAllIds() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * A new id in the leashall namespace.
     */
    public static ResourceLocation createAndGet(String path) {
        // Each call makes a new id from the given path.
        return new ResourceLocation("leashall", path);
    }
}
