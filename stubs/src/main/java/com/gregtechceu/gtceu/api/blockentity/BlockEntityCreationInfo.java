// Stand-in for GTCEu's BlockEntityCreationInfo: what a machine's block entity is built from (its type, position and block state).
package com.gregtechceu.gtceu.api.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public record BlockEntityCreationInfo(BlockEntityType<?> type, BlockPos pos, BlockState state) {
}
