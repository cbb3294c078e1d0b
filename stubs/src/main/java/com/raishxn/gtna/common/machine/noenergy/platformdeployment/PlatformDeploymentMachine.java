// Stand-in for GTNA's PlatformDeploymentMachine: places a platform between its two corner positions.
package com.raishxn.gtna.common.machine.noenergy.platformdeployment;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.BlockPos;

public class PlatformDeploymentMachine extends MetaMachine {
    @Persisted
    private BlockPos pos1;
    @Persisted
    private BlockPos pos2;

    public PlatformDeploymentMachine(BlockEntityCreationInfo info) {
        super(info);
    }
}
