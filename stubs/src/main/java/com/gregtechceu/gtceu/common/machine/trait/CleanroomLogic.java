// Stand-in for GTCEu's CleanroomLogic: the cleanroom's cleaning cycle, run as recipe logic on its controller.
package com.gregtechceu.gtceu.common.machine.trait;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;

public class CleanroomLogic extends RecipeLogic {
    public CleanroomLogic(MetaMachine machine) {
        super(machine);
    }

    @Override
    public void serverTick() {
        super.serverTick();
    }
}
