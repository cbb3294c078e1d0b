/*
 * Holds one planet type's values; every field is final and set once in the constructor.
 */
package com.torlerel.registry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Immutable data class representing a planet type.
 */
public final class PlanetDefinition {

    public final String id;
    public final String shellType;
    public final ResourceLocation shellBlock;   // shell material
    public final ResourceLocation innerBlock;   // fill material
    public final List<ResourceLocation> ores;
    public final int spawnWeight;

    public PlanetDefinition(String id, String shellType, ResourceLocation shellBlock,
                            ResourceLocation innerBlock, List<ResourceLocation> ores,
                            int spawnWeight) {
        this.id = id;
        this.shellType = shellType;
        this.shellBlock = shellBlock;
        this.innerBlock = innerBlock;
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list don't show
        // here; it throws on a null list or null entries.
        this.ores = List.copyOf(ores);
        this.spawnWeight = spawnWeight;
    }
}
