// Stand-in for GTCEu's WorkableElectricMultiblockMachine: a controller that runs its recipe type's recipes with the energy and
// inputs of its parts (recipe logic ticks on the server while formed and working is enabled).
package com.gregtechceu.gtceu.api.machine.multiblock;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.IControllable;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

public class WorkableElectricMultiblockMachine extends MultiblockControllerMachine implements IControllable {
    protected final RecipeLogic recipeLogic;
    @Persisted
    private boolean workingEnabled = true;
    private TickableSubscription recipeTick;

    public WorkableElectricMultiblockMachine(BlockEntityCreationInfo info) {
        super(info);
        this.recipeLogic = attachTrait(new RecipeLogic(this));
    }

    public RecipeLogic getRecipeLogic() {
        return recipeLogic;
    }

    public GTRecipeType getRecipeType() {
        return getDefinition().getRecipeType();
    }

    @Override
    public boolean isWorkingEnabled() {
        return workingEnabled;
    }

    @Override
    public void setWorkingEnabled(boolean isWorkingAllowed) {
        this.workingEnabled = isWorkingAllowed;
        markAsChanged();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!isRemote()) recipeTick = subscribeServerTick(recipeTick, () -> {
            if (isFormed() && workingEnabled) recipeLogic.serverTick();
        });
    }

    @Override
    public void invalidateStructure(String patternId) {
        super.invalidateStructure(patternId);
        recipeLogic.resetRecipeLogic();
    }
}
