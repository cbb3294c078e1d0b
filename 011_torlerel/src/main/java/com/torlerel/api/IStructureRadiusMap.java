package com.torlerel.api;

import com.torlerel.structures.RegisteredStructure;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/**
 * Public API: where DeepSpace structures are, both the ones placed in the world and the ones the
 * world seed predicts.
 */
public interface IStructureRadiusMap {

    /** Placed structures within the radius, merged with predicted ones not yet placed. */
    List<RegisteredStructure> getStructuresInRadius(LevelAccessor level, long worldSeed, BlockPos center, int radius);

    /** Structures the world seed places within the radius, without loading terrain. */
    List<RegisteredStructure> predictStructures(ResourceLocation dimension, long worldSeed, BlockPos center, int radius);

    /** Every placed structure of the level's dimension. */
    List<RegisteredStructure> getLoadedStructures(ServerLevel level);

    Optional<RegisteredStructure> findNearestStructure(LevelAccessor level, BlockPos origin, int maxDistance);

    /** Placed structures built from the given template. */
    List<RegisteredStructure> getStructuresByTemplate(ResourceLocation templateId);

    void registerStructure(RegisteredStructure structure);

    void unregisterStructure(RegisteredStructure structure);

    /** Drops dead mobs from the placed structures of the level; called every server tick. */
    void tickMobValidation(ServerLevel level);
}
