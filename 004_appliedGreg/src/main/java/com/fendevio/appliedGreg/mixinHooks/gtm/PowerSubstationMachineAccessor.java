package com.fendevio.appliedGreg.mixinHooks.gtm;

import com.gregtechceu.gtceu.api.machine.ConditionalSubscriptionHandler;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.PowerSubstationMachine;

/**
 * What PowerSubstationMachineMixin adds to every power substation: its energy bank and tick
 * subscription, and additions to its per-second transfer statistics.
 */
public interface PowerSubstationMachineAccessor {
    PowerSubstationMachine.PowerStationEnergyBank AG$getEnergyBank();

    ConditionalSubscriptionHandler AG$getTickSubscription();

    void AG$addNetOutLastSec(long amount);

    void AG$addNetInLastSec(long amount);
}
