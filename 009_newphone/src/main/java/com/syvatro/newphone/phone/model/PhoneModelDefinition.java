package com.syvatro.newphone.phone.model;

import net.minecraft.resources.ResourceLocation;

/**
 * A single phone model's resources; the registry rejects an id not matching [a-z0-9_]{1,32}.
 */
public record PhoneModelDefinition(
        String id, String name, String finish, ResourceLocation model,
        ResourceLocation texture, ResourceLocation preview,
        ResourceLocation frame, ScreenSurface screen) {

    /** Screen bounds and depth on the model's front face. */
    public record ScreenSurface(
            float left, float bottom, float right, float top, float depth) {}
}
