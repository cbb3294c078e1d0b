// Stand-in for GTCEu's MEBusPartMachine: a multiblock bus linked to an AE2 network, with its item slots.
package com.gregtechceu.gtceu.integration.ae2.machine;

import appeng.api.networking.IManagedGridNode;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.notifiable.NotifiableItemStackHandler;
import com.gregtechceu.gtceu.integration.ae2.machine.feature.IGridConnectedMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.trait.GridNodeHolder;

public class MEBusPartMachine extends MultiblockPartMachine implements IGridConnectedMachine {
    protected final IO io;
    protected final NotifiableItemStackHandler inventory;
    protected final GridNodeHolder nodeHolder;
    protected boolean isOnline;

    public MEBusPartMachine(BlockEntityCreationInfo info, IO io, NotifiableItemStackHandler inventory) {
        super(info);
        this.io = io;
        // A null inventory leaves this field null and adds no item slots, unlike GTCEu, where ME
        // buses are item buses and always have slots.
        this.inventory = inventory == null ? null : attachTrait(inventory);
        this.nodeHolder = attachTrait(new GridNodeHolder(this));
    }

    @Override
    public IManagedGridNode getMainNode() {
        return nodeHolder.getMainNode();
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void setOnline(boolean online) {
        this.isOnline = online;
    }
}
