// Stand-in for GTCEu's LevelFluidPipeNet: the fluid pipe nets of one level.
package com.gregtechceu.gtceu.common.pipelike.fluidpipe;

import java.util.Map;

import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;
import com.gregtechceu.gtceu.api.pipenet.PipeNet;

import net.minecraft.server.level.ServerLevel;

public class LevelFluidPipeNet extends LevelPipeNet<PipeNet> {
    private static final Map<ServerLevel, LevelFluidPipeNet> BY_LEVEL = perLevel();

    private LevelFluidPipeNet() {
        // Nets here are plain PipeNet objects, unlike GTCEu, where they are FluidPipeNet.
        super(PipeNet::new);
    }

    public static LevelFluidPipeNet getOrCreate(ServerLevel level) {
        return getOrCreate(BY_LEVEL, level, l -> new LevelFluidPipeNet());
    }
}
