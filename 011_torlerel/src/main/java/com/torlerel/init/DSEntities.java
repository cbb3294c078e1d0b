/*
 * Registers the space whale entity type and supplies its attribute set when Forge fires
 * EntityAttributeCreationEvent on the mod bus the class subscribes to. The handler reads
 * SPACE_WHALE, so it relies on the entity type registry having been filled first.
 */
package com.torlerel.init;

import com.torlerel.entity.SpaceWhaleEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers entity types and their attributes.
 */
@Mod.EventBusSubscriber(modid = "deepspace", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DSEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deepspace");

    public static final RegistryObject<EntityType<SpaceWhaleEntity>> SPACE_WHALE =
            ENTITY_TYPES.register("space_whale", () ->
                    EntityType.Builder.m_20704_(SpaceWhaleEntity::new, MobCategory.CREATURE)
                            .m_20699_(12.0f, 6.0f)
                            .m_20702_(10)
                            .m_20717_(3)
                            .m_20712_("space_whale"));

    @SubscribeEvent
    public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Builds the attribute map from SpaceWhaleEntity.createAttributes() and ties it to the
        // registered type. Without this entry the whale type would have no attribute set to spawn
        // with.
        event.put(SPACE_WHALE.get(), SpaceWhaleEntity.createAttributes().m_22265_());
    }
}
