/*
 * Registers the five projectile entity types that the turrets and launchers fire, each built from
 * its entity constructor with the MISC category. Every builder passes the same 128 and 1 values
 * and differs only in its first pair of floats and its id string. That string matches the registry
 * name. The RegistryObject fields resolve only after ENTITIES is attached to the mod event bus and
 * the entity registry has been filled.
 */
package com.eltavia.registry;

import com.eltavia.entity.projectile.BallisticRoundEntity;
import com.eltavia.entity.projectile.EmpPulseEntity;
import com.eltavia.entity.projectile.LaserBoltEntity;
import com.eltavia.entity.projectile.MissileEntity;
import com.eltavia.entity.projectile.PdcRoundEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Each register call pairs a registry name with a builder supplier whose final step repeats that
 * name. A new projectile should copy one block and change both strings together, so that the two
 * ids stay equal.
 */
public class EltaViaEntities {
    /**
     * Ids are registered under "eltavia". The suppliers run only when Forge fills the entity
     * registry, so the entity constructors are not touched when the class loads.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "eltavia");

    /** Laser turret bolt projectile. */
    public static final RegistryObject<EntityType<LaserBoltEntity>> LASER_BOLT =
            ENTITIES.register("laser_bolt", () -> EntityType.Builder.<LaserBoltEntity>m_20704_(
                            LaserBoltEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("laser_bolt"));

    /** Ballistic Turret round. */
    public static final RegistryObject<EntityType<BallisticRoundEntity>> BALLISTIC_ROUND =
            ENTITIES.register("ballistic_round", () -> EntityType.Builder.<BallisticRoundEntity>m_20704_(
                            BallisticRoundEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("ballistic_round"));

    /** Missile Launcher missile. */
    public static final RegistryObject<EntityType<MissileEntity>> MISSILE =
            ENTITIES.register("missile", () -> EntityType.Builder.<MissileEntity>m_20704_(
                            MissileEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("missile"));

    /** PDC round. */
    public static final RegistryObject<EntityType<PdcRoundEntity>> PDC_ROUND =
            ENTITIES.register("pdc_round", () -> EntityType.Builder.<PdcRoundEntity>m_20704_(
                            PdcRoundEntity::new, MobCategory.MISC)
                    .m_20699_(0.15f, 0.15f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("pdc_round"));

    /** EMP Turret pulse. */
    public static final RegistryObject<EntityType<EmpPulseEntity>> EMP_PULSE =
            ENTITIES.register("emp_pulse", () -> EntityType.Builder.<EmpPulseEntity>m_20704_(
                            EmpPulseEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("emp_pulse"));
}
