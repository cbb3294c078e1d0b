// Stand-in for GTNA's WirelessEUCoverBase: GTNA's wireless EU cover, tied to the network of its owner; it goes on GTCEu machines.
package com.raishxn.gtna.common.cover;

import java.util.UUID;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.cover.CoverBehavior;
import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;

public class WirelessEUCoverBase extends CoverBehavior {
    @Persisted
    private UUID networkOwner;

    public WirelessEUCoverBase(CoverDefinition definition, ICoverable coverHolder, Direction attachedSide) {
        super(definition, coverHolder, attachedSide);
    }

    @Override
    public boolean canAttach() {
        return coverHolder.getHolder().self() instanceof MetaMachine;
    }

    @Nullable
    public UUID getNetworkOwner() {
        return networkOwner;
    }

    public void setNetworkOwner(@Nullable UUID owner) {
        this.networkOwner = owner;
        markAsChanged();
    }
}
