// Stand-in for GTCEu's CreativeEnergyContainerMachine (the creative energy source): makes EU from nothing and pushes,
// every server tick, up to its set amperage at its set voltage into the EU containers on its six sides (those that
// take energy there). The setting is kept with the block entity ("voltage", "amps" under "machine"; LV and 1 A until
// set), as there is no panel here.
package com.gregtechceu.gtceu.common.machine.storage;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;

public class CreativeEnergyContainerMachine extends MetaMachine {
    @Persisted
    private long voltage = GTValues.V[1];
    @Persisted
    private long amps = 1;
    private TickableSubscription pushSubs;

    public CreativeEnergyContainerMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!isRemote()) pushSubs = subscribeServerTick(pushSubs, this::pushEnergy);
    }

    private void pushEnergy() {
        long left = amps;
        for (Direction side : Direction.values()) {
            if (left <= 0 || voltage <= 0) return;
            IEnergyContainer other = GTCapabilityHelper.getEnergyContainer(m_58904_(), m_58899_().m_121945_(side), side.m_122424_());
            if (other != null && other.inputsEnergy(side.m_122424_())) left -= other.acceptEnergyFromNetwork(side.m_122424_(), voltage, left);
        }
    }
}
