// Stand-in for GTCEu's GridNodeHolder: the AE2 grid node of a machine: created when the machine loads, destroyed when it unloads,
// its state changes passed to the machine.
package com.gregtechceu.gtceu.integration.ae2.machine.trait;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.MachineTrait;
import com.gregtechceu.gtceu.integration.ae2.machine.feature.IGridConnectedMachine;

public class GridNodeHolder extends MachineTrait {
    private final IManagedGridNode mainNode;

    public GridNodeHolder(IGridConnectedMachine machine) {
        super((MetaMachine) machine);
        // The node is never made an in-world node, so in AE2 it links to no adjacent cable or
        // block, unlike GTCEu's holder.
        this.mainNode = GridHelper.createManagedNode(machine, new IGridNodeListener<IGridConnectedMachine>() {
            @Override
            public void onSaveChanges(IGridConnectedMachine owner, IGridNode node) {
                GridNodeHolder.this.machine.markAsChanged();
            }

            @Override
            public void onStateChanged(IGridConnectedMachine owner, IGridNode node, State state) {
                owner.onMainNodeStateChanged(state);
            }
        });
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    public void onMachineLoad() {
        if (machine.m_58904_() != null && !machine.isRemote()) mainNode.create(machine.m_58904_(), machine.m_58899_());
    }

    @Override
    public void onMachineUnLoad() {
        mainNode.destroy();
    }
}
