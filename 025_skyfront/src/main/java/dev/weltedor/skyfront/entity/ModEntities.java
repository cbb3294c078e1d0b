/*
 * Registers three entity types (Shahed, debris and launcher) under the sfw namespace through one
 * deferred register. Each RegistryObject resolves only after register has attached that register
 * to the event bus.
 */
package dev.weltedor.skyfront.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "sfw");

    /**
     * Builder values differ per type: Shahed and debris call setShouldReceiveVelocityUpdates(true)
     * and the launcher does not.
     */
    public static final RegistryObject<EntityType<ShahedEntity>> SHAHED = ENTITY_TYPES.register("shahed",
            () -> EntityType.Builder.<ShahedEntity>m_20704_(ShahedEntity::new, MobCategory.MISC)
                    .m_20699_(3.0F, 1.5F)
                    .m_20702_(600)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("shahed"));

    public static final RegistryObject<EntityType<DebrisEntity>> DEBRIS = ENTITY_TYPES.register("debris",
            () -> EntityType.Builder.<DebrisEntity>m_20704_(DebrisEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.3F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("debris"));

    public static final RegistryObject<EntityType<LauncherEntity>> LAUNCHER = ENTITY_TYPES.register("launcher",
            () -> EntityType.Builder.<LauncherEntity>m_20704_(LauncherEntity::new, MobCategory.MISC)
                    .m_20699_(3.1F, 1.7F)
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("launcher"));

    /**
     * Must run with the mod event bus before any get() on SHAHED or LAUNCHER, such as those in
     * LauncherEntity and LauncherItem.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
