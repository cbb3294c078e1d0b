// Stand-in for GTCEu's ItemBusPartMachine: a multiblock's item bus with (1 + tier)^2 slots (tier at most 9) that its
// controller's recipes take from (input) or put into (output); an input bus used with an item in hand takes as much of
// it as fits, as dropping the stack into its slots does (its screen is not shown here).
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableItemStackHandler;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.items.ItemHandlerHelper;

public class ItemBusPartMachine extends MultiblockPartMachine {
    protected final int tier;
    protected final IO io;
    protected final NotifiableItemStackHandler inventory;

    public ItemBusPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info);
        this.tier = tier;
        this.io = io;
        int sizeRoot = 1 + Math.min(9, tier);
        this.inventory = attachTrait(new NotifiableItemStackHandler(this, sizeRoot * sizeRoot, io));
    }

    public int getTier() {
        return tier;
    }

    @Override
    public InteractionResult onUse(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = super.onUse(player, hand, hit);
        ItemStack held = player.m_21120_(hand);
        if (result != InteractionResult.PASS || io != IO.IN || held.m_41619_()) return result;
        if (isRemote()) return InteractionResult.SUCCESS;
        ItemStack left = ItemHandlerHelper.insertItemStacked(inventory.storage, held, false);
        if (left.m_41613_() == held.m_41613_()) return InteractionResult.PASS;
        player.m_21008_(hand, left);
        markAsChanged();
        return InteractionResult.SUCCESS;
    }
}
