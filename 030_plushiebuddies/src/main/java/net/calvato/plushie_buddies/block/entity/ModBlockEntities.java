/*
 * Registers one block entity type, workbench, in the plushie_buddies namespace and binds it to the
 * Workbench block; register attaches the deferred register to an event bus.
 */
package net.calvato.plushie_buddies.block.entity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.block.entity.blockentity.WorkbenchBlockEntity;

public class ModBlockEntities {

    // DeferredRegister für BlockEntities
    public static DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "plushie_buddies");

    // BlockEntity registrieren
    public static final RegistryObject<BlockEntityType<WorkbenchBlockEntity>> WORKBENCH =
            BLOCK_ENTITIES.register("workbench", () ->
                    BlockEntityType.Builder.m_155273_(WorkbenchBlockEntity::new, ModBlocks.Workbench.get()).m_58966_(null));

    //BlockEntities Regestrieren
    public static void register(IEventBus eventBus){
        // Must run once with the mod event bus. Only then does Forge call the WORKBENCH supplier,
        // with its ModBlocks.Workbench.get() lookup, when it fills the block entity registry.
        BLOCK_ENTITIES.register(eventBus);
    }
}
