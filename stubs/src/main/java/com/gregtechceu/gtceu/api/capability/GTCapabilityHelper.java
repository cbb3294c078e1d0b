// Stand-in for GTCEu's GTCapabilityHelper: looks GTCEu capabilities up on block entities and item stacks.
package com.gregtechceu.gtceu.api.capability;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GTCapabilityHelper {
    @Nullable
    public static IEnergyContainer getEnergyContainer(Level level, BlockPos pos, @Nullable Direction side) {
        BlockEntity be = level.m_7702_(pos);
        return be == null ? null : be.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, side).resolve().orElse(null);
    }

    @Nullable
    public static IElectricItem getElectricItem(ItemStack stack) {
        return stack.getCapability(GTCapability.CAPABILITY_ELECTRIC_ITEM).resolve().orElse(null);
    }
}
