// Stand-in for GTMThings' WirelessOpticalComputationHatchMachine: a computation hatch linked without cables: a transmitter knows
// its receiver's position and a receiver its transmitter's.
package com.hepdd.gtmthings.common.block.machine.multiblock.part.computation;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.BlockPos;

public class WirelessOpticalComputationHatchMachine extends MultiblockPartMachine {
    private final boolean transmitter;
    @Persisted
    private BlockPos transmitterPos;
    @Persisted
    private BlockPos receiverPos;

    public WirelessOpticalComputationHatchMachine(BlockEntityCreationInfo info, boolean transmitter) {
        super(info);
        this.transmitter = transmitter;
    }

    public boolean isTransmitter() {
        return transmitter;
    }

    @Nullable
    public BlockPos getTransmitterPos() {
        return transmitterPos;
    }

    public void setTransmitterPos(@Nullable BlockPos pos) {
        this.transmitterPos = pos;
        markAsChanged();
    }

    @Nullable
    public BlockPos getReceiverPos() {
        return receiverPos;
    }

    public void setReceiverPos(@Nullable BlockPos pos) {
        this.receiverPos = pos;
        markAsChanged();
    }
}
