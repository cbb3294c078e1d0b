/*
 * Block entity for the medical station bed, whose only custom behaviour is a larger render
 * bounding box.
 */
package com.eltavia.blockentity;

import com.eltavia.registry.EltaViaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * BlockEntity for the medical station bed.
 */
public class MedicalStationBedBlockEntity extends BlockEntity {

    public MedicalStationBedBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.MEDICAL_STATION_BED.get(), pos, state);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Inflating the unit cube by 1 gives a 3×3×3 box centred on the block, so the bed keeps
        // rendering when it reaches into neighbouring blocks.
        return new AABB(worldPosition).inflate(1.0);
    }
}
