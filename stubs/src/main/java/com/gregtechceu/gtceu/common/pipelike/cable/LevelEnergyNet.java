// Stand-in for GTCEu's LevelEnergyNet: the energy (cable) nets of one level.
package com.gregtechceu.gtceu.common.pipelike.cable;

import java.util.Map;

import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;
import com.gregtechceu.gtceu.api.pipenet.PipeNet;

import net.minecraft.server.level.ServerLevel;

public class LevelEnergyNet extends LevelPipeNet<PipeNet> {
    private static final Map<ServerLevel, LevelEnergyNet> BY_LEVEL = perLevel();

    private LevelEnergyNet() {
        // Nets here are plain PipeNet objects, unlike GTCEu, where they are EnergyNet.
        super(PipeNet::new);
    }

    public static LevelEnergyNet getOrCreate(ServerLevel level) {
        return getOrCreate(BY_LEVEL, level, l -> new LevelEnergyNet());
    }
}
