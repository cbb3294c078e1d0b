// Stand-in for GTCEu's LevelItemPipeNet: the item pipe nets of one level.
package com.gregtechceu.gtceu.common.pipelike.item;

import java.util.Map;

import com.gregtechceu.gtceu.api.pipenet.LevelPipeNet;
import com.gregtechceu.gtceu.api.pipenet.PipeNet;

import net.minecraft.server.level.ServerLevel;

public class LevelItemPipeNet extends LevelPipeNet<PipeNet> {
    private static final Map<ServerLevel, LevelItemPipeNet> BY_LEVEL = perLevel();

    private LevelItemPipeNet() {
        // Nets here are plain PipeNet objects, unlike GTCEu, where they are ItemPipeNet.
        super(PipeNet::new);
    }

    public static LevelItemPipeNet getOrCreate(ServerLevel level) {
        return getOrCreate(BY_LEVEL, level, l -> new LevelItemPipeNet());
    }
}
