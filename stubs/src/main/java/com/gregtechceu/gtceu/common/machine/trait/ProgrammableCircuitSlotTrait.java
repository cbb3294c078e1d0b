// Stand-in for GTCEu's ProgrammableCircuitSlotTrait: a machine's programmed-circuit slot (its configuration number, 0 = none).
package com.gregtechceu.gtceu.common.machine.trait;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.MachineTrait;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

public class ProgrammableCircuitSlotTrait extends MachineTrait {
    @Persisted
    private int currentCircuit;

    public ProgrammableCircuitSlotTrait(MetaMachine machine) {
        super(machine);
    }

    public int getCurrentCircuit() {
        return currentCircuit;
    }

    public void setCurrentCircuit(int configuration) {
        this.currentCircuit = configuration;
        markAsChanged();
    }
}
