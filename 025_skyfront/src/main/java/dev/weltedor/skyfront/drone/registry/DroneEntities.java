/*
 * Declares an entity-type register under the "sfw" namespace and fills it with seven drone-related
 * entity types, each built by a supplier that runs only when the register's registration event
 * fires. Every builder chain starts from the entity's constructor reference with MobCategory.MISC,
 * applies per-type numeric settings, and ends with the same string used as its registry name.
 * Other code reaches each type through its RegistryObject, which resolves only after ENTITIES has
 * been registered on an event bus and registration has run.
 */
package dev.weltedor.skyfront.drone.registry;

import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneStandEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.MolniyaDroneEntity;
import dev.weltedor.skyfront.drone.entity.ThermalDroneEntity;
import dev.weltedor.skyfront.drone.entity.ThermalInterceptorDroneEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DroneEntities {
    /**
     * Every entry below goes into this single register; reading any RegistryObject here before
     * registration has completed makes its get() fail.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.f_256939_, "sfw");

    /**
     * The base drone is the only type passing 10 to the third builder call; every other type here
     * passes 16.
     */
    public static final RegistryObject<EntityType<DroneEntity>> DRONE = ENTITIES.register("drone", () -> EntityType.Builder
            .m_20704_(DroneEntity::new, MobCategory.MISC)
            .m_20699_(1.0F, 0.35F)
            .m_20702_(10)
            .m_20717_(1)
            .m_20712_("drone"));

    /**
     * Shares the base drone's two float arguments (1.0, 0.35), differing only in the third call's
     * value.
     */
    public static final RegistryObject<EntityType<ThermalDroneEntity>> THERMAL_DRONE = ENTITIES.register("thermal_drone", () -> EntityType.Builder
            .m_20704_(ThermalDroneEntity::new, MobCategory.MISC)
            .m_20699_(1.0F, 0.35F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("thermal_drone"));

    /**
     * Interceptor and thermal interceptor use identical builder arguments (1.1, 0.8, 16, 1), so a
     * change to one usually pairs with the other.
     */
    public static final RegistryObject<EntityType<InterceptorDroneEntity>> INTERCEPTOR_DRONE = ENTITIES.register("interceptor_drone", () -> EntityType.Builder
            .m_20704_(InterceptorDroneEntity::new, MobCategory.MISC)
            .m_20699_(1.1F, 0.8F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("interceptor_drone"));

    public static final RegistryObject<EntityType<ThermalInterceptorDroneEntity>> THERMAL_INTERCEPTOR_DRONE = ENTITIES.register("thermal_interceptor_drone", () -> EntityType.Builder
            .m_20704_(ThermalInterceptorDroneEntity::new, MobCategory.MISC)
            .m_20699_(1.1F, 0.8F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("thermal_interceptor_drone"));

    public static final RegistryObject<EntityType<FpvDroneEntity>> FPV_DRONE = ENTITIES.register("fpv_drone", () -> EntityType.Builder
            .m_20704_(FpvDroneEntity::new, MobCategory.MISC)
            .m_20699_(0.85F, 0.5F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("fpv_drone"));

    /**
     * The only type whose fourth call passes 20 instead of 1.
     */
    public static final RegistryObject<EntityType<DroneStandEntity>> DRONE_STAND = ENTITIES.register("drone_stand", () -> EntityType.Builder
            .m_20704_(DroneStandEntity::new, MobCategory.MISC)
            .m_20699_(0.64F, 0.225F)
            .m_20702_(16)
            .m_20717_(20)        // stationary: sparse updates
            .m_20712_("drone_stand"));

    /**
     * Its first float argument of 4.2 is by far the largest in this register, roughly four times
     * any other drone's.
     */
    public static final RegistryObject<EntityType<MolniyaDroneEntity>> MOLNIYA_DRONE = ENTITIES.register("molniya_drone", () -> EntityType.Builder
            .m_20704_(MolniyaDroneEntity::new, MobCategory.MISC)
            .m_20699_(4.2F, 1.0F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_("molniya_drone"));

    /**
     * Private and empty, so the class holds only static registry entries and is never
     * instantiated.
     */
    private DroneEntities() {
    }
}
