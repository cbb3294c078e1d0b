// Stand-in for Minecraft's StructureTemplatePool: a jigsaw pool, its elements with their weights.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;

import com.mojang.datafixers.util.Pair;

public class StructureTemplatePool {
    /** rawTemplates */
    private final List<Pair<StructurePoolElement, Integer>> f_210559_;

    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.f_210559_ = rawTemplates;
    }
}
