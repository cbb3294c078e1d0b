// Stand-in for GTCEu's ItemBusPartMachine: a multiblock's item bus with (1 + tier)^2 slots (tier at most 9) that its
// controller's recipes take from (input) or put into (output); an input bus used with an item in hand takes as much of
// the stack as fits.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableItemStackHandler;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

public class ItemBusPartMachine extends TieredIOPartMachine {
    protected final NotifiableItemStackHandler inventory;

    public ItemBusPartMachine(BlockEntityCreationInfo info, int tier, IO io) {
        super(info, tier, io);
        int sizeRoot = 1 + Math.min(9, tier);
        this.inventory = attachTrait(new NotifiableItemStackHandler(this, sizeRoot * sizeRoot, io));
    }

    @Override
    protected boolean canTake(ItemStack held) {
        return !held.m_41619_();
    }

    @Nullable
    @Override
    protected ItemStack take(ItemStack held, Player player) {
        ItemStack left = ItemHandlerHelper.insertItemStacked(inventory.storage, held, false);
        return left.m_41613_() == held.m_41613_() ? null : left;
    }
}
