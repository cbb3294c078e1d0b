// Stand-in for GTCEu's TieredIOPartMachine: a multiblock part of a voltage tier that its controller takes from (input)
// or gives to (output); an input part used with something in hand that it takes (see take) takes it, as putting it in
// the part's screen would (its screen is not shown here).
package com.gregtechceu.gtceu.api.machine.multiblock.part;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class TieredIOPartMachine extends MultiblockPartMachine {
    protected final int tier;
    protected final IO io;

    public TieredIOPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info);
        this.tier = tier;
        this.io = io;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public InteractionResult onUse(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = super.onUse(player, hand, hit);
        ItemStack held = player.m_21120_(hand);
        if (result != InteractionResult.PASS || io != IO.IN || !canTake(held)) return result;
        if (isRemote()) return InteractionResult.SUCCESS;
        ItemStack left = take(held, player);
        if (left == null) return InteractionResult.PASS;
        player.m_21008_(hand, left);
        markAsChanged();
        return InteractionResult.SUCCESS;
    }

    /** Whether the held stack is something this part takes. */
    protected boolean canTake(ItemStack held) {
        return false;
    }

    /** Takes what it can of the held stack; what is left in hand, or null when nothing was taken. */
    @Nullable
    protected ItemStack take(ItemStack held, Player player) {
        return null;
    }
}
