// Stand-in for GTCEu's NotifiableItemStackHandler: a machine's item slots (an item handler capability on every side), saved
// with the machine.
package com.gregtechceu.gtceu.api.machine.trait.notifiable;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.MachineTrait;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

public class NotifiableItemStackHandler extends MachineTrait {
    @Persisted
    public final ItemStackHandler storage;
    public final IO handlerIO;
    private final LazyOptional<IItemHandler> capability;

    public NotifiableItemStackHandler(MetaMachine machine, int slots, IO handlerIO) {
        super(machine);
        this.storage = new ItemStackHandler(slots);
        this.handlerIO = handlerIO;
        this.capability = LazyOptional.of(() -> storage);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Here handlerIO is only stored, so inserting and extracting work on every side whatever
        // it says, unlike GTCEu's handler, which limits them by its IO.
        return ForgeCapabilities.ITEM_HANDLER.orEmpty(cap, capability);
    }
}
