// Stand-in for GTCEu's FluidHatchPartMachine: a multiblock's fluid hatch with one tank of 8 buckets doubled per tier
// (tier at most 9) that its controller's recipes drain (input) or fill (output); an input hatch used with a fluid
// container in hand empties the container into its tank, as putting it in the tank's slot does (its screen is not
// shown here).
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.NotifiableFluidTank;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.fluids.FluidActionResult;
import net.minecraftforge.fluids.FluidUtil;

public class FluidHatchPartMachine extends MultiblockPartMachine {
    public static final int INITIAL_TANK_CAPACITY_1X = 8 * 1000;
    protected final int tier;
    protected final IO io;
    protected final NotifiableFluidTank tank;

    public FluidHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info);
        this.tier = tier;
        this.io = io;
        this.tank = attachTrait(new NotifiableFluidTank(this, INITIAL_TANK_CAPACITY_1X << Math.min(9, tier), io));
    }

    public int getTier() {
        return tier;
    }

    @Override
    public InteractionResult onUse(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = super.onUse(player, hand, hit);
        ItemStack held = player.m_21120_(hand);
        if (result != InteractionResult.PASS || io != IO.IN || !FluidUtil.getFluidHandler(held).isPresent()) return result;
        if (isRemote()) return InteractionResult.SUCCESS;
        FluidActionResult emptied = FluidUtil.tryEmptyContainer(held, tank.storage, Integer.MAX_VALUE, player, true);
        if (!emptied.isSuccess()) return InteractionResult.PASS;
        player.m_21008_(hand, emptied.getResult());
        markAsChanged();
        return InteractionResult.SUCCESS;
    }
}
