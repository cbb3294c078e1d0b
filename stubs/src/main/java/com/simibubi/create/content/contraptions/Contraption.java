// Stand-in for Create's Contraption: the blocks of a moving structure, by their position inside it.
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class Contraption {
    protected Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = new HashMap<>();

    public Map<BlockPos, StructureTemplate.StructureBlockInfo> getBlocks() {
        return blocks;
    }
}
