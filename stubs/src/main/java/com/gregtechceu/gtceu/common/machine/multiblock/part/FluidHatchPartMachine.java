// Stand-in for GTCEu's FluidHatchPartMachine: a multiblock's fluid hatch with one tank of 8 buckets doubled per tier
// (tier at most 9) that its controller's recipes drain (input) or fill (output); an input hatch used with a fluid
// container in hand empties the container into its tank.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.NotifiableFluidTank;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidActionResult;
import net.minecraftforge.fluids.FluidUtil;

public class FluidHatchPartMachine extends TieredIOPartMachine {
    public static final int INITIAL_TANK_CAPACITY_1X = 8 * 1000;
    protected final NotifiableFluidTank tank;

    public FluidHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        this.tank = attachTrait(new NotifiableFluidTank(this, INITIAL_TANK_CAPACITY_1X << Math.min(9, tier), io));
    }

    @Override
    protected boolean canTake(ItemStack held) {
        return FluidUtil.getFluidHandler(held).isPresent();
    }

    @Nullable
    @Override
    protected ItemStack take(ItemStack held, Player player) {
        FluidActionResult emptied = FluidUtil.tryEmptyContainer(held, tank.storage, Integer.MAX_VALUE, player, true);
        return emptied.isSuccess() ? emptied.getResult() : null;
    }
}
