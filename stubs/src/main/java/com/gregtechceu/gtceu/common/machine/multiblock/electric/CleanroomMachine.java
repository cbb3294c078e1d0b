// Stand-in for GTCEu's CleanroomMachine: the cleanroom controller; its CleanroomLogic ticks on the server while the
// structure is formed, in cycles of CLEAN_CYCLE ticks.
package com.gregtechceu.gtceu.common.machine.multiblock.electric;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.common.machine.trait.CleanroomLogic;

/**
 * Unlike GTCEu's cleanroom, which serves as a clean environment for the machines inside it, this
 * stub only runs its energy-drawing cycle while formed and serves no other machine.
 */
public class CleanroomMachine extends MultiblockControllerMachine {
    public static final int CLEAN_CYCLE = 100;
    private final CleanroomLogic cleanroomLogic;
    private TickableSubscription tick;

    public CleanroomMachine(BlockEntityCreationInfo info) {
        super(info);
        this.cleanroomLogic = attachTrait(new CleanroomLogic(this));
    }

    public CleanroomLogic getCleanroomLogic() {
        return cleanroomLogic;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (!isRemote()) tick = subscribeServerTick(tick, () -> {
            if (isFormed()) cleanroomLogic.serverTick();
        });
    }

    @Override
    public void formStructure(String patternId) {
        super.formStructure(patternId);
        cleanroomLogic.setDuration(CLEAN_CYCLE);
    }

    @Override
    public void invalidateStructure(String patternId) {
        super.invalidateStructure(patternId);
        cleanroomLogic.resetRecipeLogic();
    }
}
