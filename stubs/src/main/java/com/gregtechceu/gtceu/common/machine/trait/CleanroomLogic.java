// Stand-in for GTCEu's CleanroomLogic: the cleanroom's cleaning, run as recipe logic on its controller: each server tick
// it is given (while the room is formed, with a cycle duration set) it draws LV's EU/t from the controller's
// energy parts (waiting while they are short); each cycle of getDuration() such ticks raises the cleanliness by
// BASE_CLEAN_AMOUNT percent, up to 100, and ends idle.
package com.gregtechceu.gtceu.common.machine.trait;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

public class CleanroomLogic extends RecipeLogic {
    public static final int BASE_CLEAN_AMOUNT = 5;
    public static final long EUT = GTValues.VA[GTValues.LV];
    @Persisted
    private int cleanAmount;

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
        cleanAmount = Math.min(100, cleanAmount + BASE_CLEAN_AMOUNT);
        status = Status.IDLE;
        machine.markAsChanged();
    }
}
