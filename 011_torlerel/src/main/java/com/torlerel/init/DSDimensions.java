/*
 * Holds three typed keys that all point at deepspace:deep_space, one each in the level, dimension
 * type and level stem registries. Code can therefore look up the dimension, its type or its stem
 * by the same location.
 */
package com.torlerel.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;

/**
 * Holds {@link ResourceKey} references to all custom dimension registrations.
 */
public final class DSDimensions {
    /**
     * Private, so the class only serves as a holder for its constants.
     */
    private DSDimensions() {}

    public static final ResourceKey<Level> DEEP_SPACE = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("deepspace", "deep_space")
    );

    public static final ResourceKey<DimensionType> DEEP_SPACE_TYPE = ResourceKey.m_135785_(
            Registries.f_256787_,
            new ResourceLocation("deepspace", "deep_space")
    );

    public static final ResourceKey<LevelStem> DEEP_SPACE_STEM = ResourceKey.m_135785_(
            Registries.f_256862_,
            new ResourceLocation("deepspace", "deep_space")
    );
}
