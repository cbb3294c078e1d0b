// Stand-in for GTCEu's LevelOpticalPipeNet: the optical cable nets of one level.
package com.gregtechceu.gtceu.common.pipelike.optical;

import java.util.Map;

import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;

import net.minecraft.server.level.ServerLevel;

public class LevelOpticalPipeNet extends LevelPipeNet<OpticalPipeNet> {
    private static final Map<ServerLevel, LevelOpticalPipeNet> BY_LEVEL = perLevel();

    private LevelOpticalPipeNet() {
        super(OpticalPipeNet::new);
    }

    public static LevelOpticalPipeNet getOrCreate(ServerLevel level) {
        return getOrCreate(BY_LEVEL, level, l -> new LevelOpticalPipeNet());
    }
}
