// Stand-in for GTCEu's MultiblockPartMachine: a hatch or bus; it knows the controllers whose formed structure holds it.
package com.gregtechceu.gtceu.api.machine.multiblock.part;

import java.util.ArrayList;
import java.util.List;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;

public class MultiblockPartMachine extends MetaMachine {
    private final List<MultiblockControllerMachine> controllers = new ArrayList<>();

    public MultiblockPartMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    public boolean isFormed() {
        for (MultiblockControllerMachine c : controllers) if (c.isFormed()) return true;
        return false;
    }

    public List<MultiblockControllerMachine> getControllers() {
        return List.copyOf(controllers);
    }

    /** Whether this part may also belong to another controller's structure. */
    public boolean canShared(MultiblockControllerMachine controller, String substructureName) {
        return true;
    }

    public void addedToController(MultiblockControllerMachine controller, String substructureName) {
        if (!controllers.contains(controller)) controllers.add(controller);
    }

    public void removedFromController(MultiblockControllerMachine controller, String substructureName) {
        controllers.remove(controller);
    }

    @Override
    public void onUnload() {
        super.onUnload();
        for (MultiblockControllerMachine c : List.copyOf(controllers)) c.onPartUnload();
    }
}
