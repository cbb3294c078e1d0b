/*
 * Before GeneticAnimals.addAnimalsToVillages runs on server start, swaps the template list of the
 * minecraft:village/common/animals pool for a mutable copy. It uses the accessor that
 * StructureTemplatePoolRawTemplatesMixin adds. The plugin applies this mixin only when the
 * GeneticAnimals class file exists.
 */
package com.torlerel.mixin;

import com.torlerel.compat.mixin.StructureTemplatePoolRawTemplatesAccess;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraftforge.event.server.ServerAboutToStartEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "mokiyoki.enhancedanimals.GeneticAnimals", remap = false)
public abstract class GeneticAnimalsVillagePoolMixin {
    private static final ResourceLocation VILLAGE_ANIMALS_POOL =
            new ResourceLocation("minecraft", "village/common/animals");

    /**
     * The HEAD injection makes the list mutable before any of the method's own code runs.
     */
    @Inject(method = "addAnimalsToVillages", at = @At("HEAD"), remap = false)
    private void deepspace$makeVillageAnimalPoolMutable(ServerAboutToStartEvent event, CallbackInfo ci) {
        StructureTemplatePool pool = event.getServer()
                .m_206579_()
                .m_175515_(Registries.f_256948_)
                .m_7745_(VILLAGE_ANIMALS_POOL);

        // When no pool is found under that id, nothing is changed.
        if (pool != null) {
            ((StructureTemplatePoolRawTemplatesAccess) pool).deepspace$makeRawTemplatesMutable();
        }
    }
}
