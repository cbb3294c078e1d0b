/*
 * Implements the accessor on StructureTemplatePool by swapping the f_210559_ list for an ArrayList
 * copy that can be changed in place. @Mutable allows the final field to be assigned.
 */
package com.torlerel.mixin;

import com.torlerel.compat.mixin.StructureTemplatePoolRawTemplatesAccess;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(StructureTemplatePool.class)
public abstract class StructureTemplatePoolRawTemplatesMixin implements StructureTemplatePoolRawTemplatesAccess {
    @Shadow(remap = false)
    @Final
    @Mutable
    private List<Pair<StructurePoolElement, Integer>> f_210559_;

    @Override
    public void deepspace$makeRawTemplatesMutable() {
        // A list that is already an ArrayList is kept as is, so repeated calls keep the same list
        // and any entries added to it.
        if (!(f_210559_ instanceof ArrayList)) {
            f_210559_ = new ArrayList<>(f_210559_);
        }
    }
}
