/*
 * Makes the power substation machine implement PowerSubstationMachineAccessor. Outside code can
 * then read its energy bank and tick subscription handler, and add to its per-second input and
 * output totals. The shadowed counters are the machine's own fields, so additions change the
 * machine's values directly.
 */
package com.fendevio.appliedGreg.mixins.gtceu;

import com.fendevio.appliedGreg.mixinHooks.gtm.PowerSubstationMachineAccessor;
import com.gregtechceu.gtceu.api.machine.ConditionalSubscriptionHandler;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.PowerSubstationMachine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PowerSubstationMachine.class, remap = false)
public abstract class PowerSubstationMachineMixin implements PowerSubstationMachineAccessor {

    @Shadow
    private long netOutLastSec;

    @Shadow
    private long netInLastSec;

    @Override
    @Accessor("energyBank")
    public abstract PowerSubstationMachine.PowerStationEnergyBank AG$getEnergyBank();

    @Override
    @Accessor("tickSubscription")
    public abstract ConditionalSubscriptionHandler AG$getTickSubscription();

    @Override
    @Unique
    public void AG$addNetOutLastSec(long amount) {
        // Zero or negative amounts are ignored, so this can only raise the total.
        if (amount <= 0L) {
            return;
        }

        // Checking the amount against MAX_VALUE minus the current total avoids computing an
        // overflowing sum. For example, a total of MAX_VALUE - 5 plus 10 clamps to MAX_VALUE.
        this.netOutLastSec =
                amount > Long.MAX_VALUE - this.netOutLastSec
                        ? Long.MAX_VALUE
                        : this.netOutLastSec + amount;
    }

    @Override
    @Unique
    public void AG$addNetInLastSec(long amount) {
        if (amount <= 0L) {
            return;
        }

        // Uses the same clamped addition as the output counter.
        this.netInLastSec =
                amount > Long.MAX_VALUE - this.netInLastSec
                        ? Long.MAX_VALUE
                        : this.netInLastSec + amount;
    }

}
