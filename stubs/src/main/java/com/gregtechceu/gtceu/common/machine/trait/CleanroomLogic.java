// Stand-in for GTCEu's CleanroomLogic: the cleanroom's cleaning, run as recipe logic on its controller: each server tick
// it is given (while the room is formed, with a cycle duration set) it draws LV's EU/t from the controller's
// energy parts (waiting while they are short); each cycle of getDuration() such ticks ends idle (no cleanliness is
// kept: nothing here reads it).
package com.gregtechceu.gtceu.common.machine.trait;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;

public class CleanroomLogic extends RecipeLogic {
    public static final long EUT = GTValues.VA[GTValues.LV];

    public CleanroomLogic(MetaMachine machine) {
        super(machine);
    }

    /** Sets the length of a cleaning cycle in ticks (0: no cycle runs). */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void serverTick() {
        if (duration <= 0) return;
        if (!drawEnergy(EUT)) {
            status = Status.WAITING;
            return;
        }
        status = Status.WORKING;
        if (++progress < duration) return;
        progress = 0;
        status = Status.IDLE;
        machine.markAsChanged();
    }
}
