/*
 * Declares the deferred register for the mod's block entity types and one entry for each type, 24
 * in all. Each entry binds a block entity constructor to the blocks that may carry it. An entry's
 * supplier runs only when Forge fires block entity type registration, which comes after blocks are
 * registered. That is why the EltaViaBlocks lookups sit inside lambdas instead of running when
 * this class loads. Other code reaches a type through these RegistryObject fields once
 * registration has run, and calling get() on one earlier fails.
 */
package com.eltavia.registry;

import com.eltavia.blockentity.AE2BankInterfaceBlockEntity;
import com.eltavia.blockentity.BallisticTurretBlockEntity;
import com.eltavia.blockentity.DehumidifierBlockEntity;
import com.eltavia.blockentity.EmpTurretBlockEntity;
import com.eltavia.blockentity.HullDamageBlockEntity;
import com.eltavia.blockentity.LaserTurretBlockEntity;
import com.eltavia.blockentity.MedicalStationBedBlockEntity;
import com.eltavia.blockentity.MissileLauncherBlockEntity;
import com.eltavia.blockentity.PdcTurretBlockEntity;
import com.eltavia.blockentity.ShipAirlockBlockEntity;
import com.eltavia.blockentity.ShipAirlockTrapdoorBlockEntity;
import com.eltavia.blockentity.ShipCargoAirlockBlockEntity;
import com.eltavia.blockentity.ShipChestHatchBlockEntity;
import com.eltavia.blockentity.ShipComputationReceiverBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipDoorBlockEntity;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.blockentity.ShipMiningLaserBlockEntity;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.blockentity.ShipOxygenPassBlockEntity;
import com.eltavia.blockentity.ShipSalvageLaserBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block Entity registrations for EltaVia
 */
public class EltaViaBlockEntities {

    /**
     * Every entry lands in the eltavia namespace, so SHIP_CORE becomes eltavia:ship_core. None of
     * them reach the game registry until this register is attached to the mod event bus. Names
     * must be unique within the register, because a repeated name is rejected at registration.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "eltavia");

    /**
     * Every entry has the same shape. The constructor reference and the allowed blocks go to
     * Builder.m_155273_, and the chain ends with m_58966_(null). The string is the id stored with
     * saved block entities. Renaming it would leave entities saved under the old id without a
     * matching type when a world loads.
     */
    public static final RegistryObject<BlockEntityType<ShipCoreBlockEntity>> SHIP_CORE =
            BLOCK_ENTITIES.register("ship_core", () ->
                    BlockEntityType.Builder.m_155273_(ShipCoreBlockEntity::new, (Block) EltaViaBlocks.SHIP_CORE.get())
                            .m_58966_(null));

    /**
     * All four thruster tiers share one type and one entity class, so the type alone does not tell
     * a T1 thruster from a T4. The block the entity sits in is what differs.
     */
    public static final RegistryObject<BlockEntityType<ShipThrusterBlockEntity>> SHIP_THRUSTER =
            BLOCK_ENTITIES.register("ship_thruster", () ->
                    BlockEntityType.Builder.m_155273_(ShipThrusterBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_THRUSTER_T1.get(),
                            (Block) EltaViaBlocks.SHIP_THRUSTER_T2.get(),
                            (Block) EltaViaBlocks.SHIP_THRUSTER_T3.get(),
                            (Block) EltaViaBlocks.SHIP_THRUSTER_T4.get())
                            .m_58966_(null));

    /**
     * Bound to a single block, so this type counts as valid only at positions holding
     * SHIP_NAV_CORE.
     */
    public static final RegistryObject<BlockEntityType<ShipNavCoreBlockEntity>> SHIP_NAV_CORE =
            BLOCK_ENTITIES.register("ship_nav_core", () ->
                    BlockEntityType.Builder.m_155273_(ShipNavCoreBlockEntity::new, (Block) EltaViaBlocks.SHIP_NAV_CORE.get())
                            .m_58966_(null));

    /**
     * If DEHUMIDIFIER has not been registered when this supplier runs, its get() call fails. This
     * type's registration fails with it.
     */
    public static final RegistryObject<BlockEntityType<DehumidifierBlockEntity>> DEHUMIDIFIER =
            BLOCK_ENTITIES.register("dehumidifier", () ->
                    BlockEntityType.Builder.m_155273_(DehumidifierBlockEntity::new, (Block) EltaViaBlocks.DEHUMIDIFIER.get())
                            .m_58966_(null));

    /**
     * Airlock tiers T1 to T4 share this type. The trapdoor variants just below get their own type
     * and entity class instead of reusing this one.
     */
    public static final RegistryObject<BlockEntityType<ShipAirlockBlockEntity>> SHIP_AIRLOCK =
            BLOCK_ENTITIES.register("ship_airlock", () ->
                    BlockEntityType.Builder.m_155273_(ShipAirlockBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_T1.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_T2.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_T3.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_T4.get())
                            .m_58966_(null));

    /**
     * Four trapdoor tiers, one type. Adding a fifth tier requires listing its block here as well,
     * or the block is not valid for this type.
     */
    public static final RegistryObject<BlockEntityType<ShipAirlockTrapdoorBlockEntity>> SHIP_AIRLOCK_TRAPDOOR =
            BLOCK_ENTITIES.register("ship_airlock_trapdoor", () ->
                    BlockEntityType.Builder.m_155273_(ShipAirlockTrapdoorBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T2.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T3.get(),
                            (Block) EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T4.get())
                            .m_58966_(null));

    /**
     * The largest list has five hull shapes (full block, slab, stairs, fence, bars) times four
     * tiers, giving 20 blocks. All of them are backed by ShipHullColorBlockEntity. A new hull
     * shape or tier needs an entry here, or its block is not a valid holder of this type.
     */
    public static final RegistryObject<BlockEntityType<ShipHullColorBlockEntity>> SHIP_HULL_COLOR =
            BLOCK_ENTITIES.register("ship_hull_color", () ->
                    BlockEntityType.Builder.m_155273_(ShipHullColorBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_HULL_T1.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_T2.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_T3.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_T4.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_SLAB_T1.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_SLAB_T2.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_SLAB_T3.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_SLAB_T4.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_STAIRS_T1.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_STAIRS_T2.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_STAIRS_T3.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_STAIRS_T4.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_FENCE_T1.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_FENCE_T2.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_FENCE_T3.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_FENCE_T4.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_BARS_T1.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_BARS_T2.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_BARS_T3.get(),
                            (Block) EltaViaBlocks.SHIP_HULL_BARS_T4.get())
                            .m_58966_(null));

    /**
     * Covers only the three hullfoam blocks. The tiered hull blocks above use SHIP_HULL_COLOR
     * instead, so which of the two types a position holds depends on the block there.
     */
    public static final RegistryObject<BlockEntityType<HullDamageBlockEntity>> HULL_DAMAGE =
            BLOCK_ENTITIES.register("hull_damage", () ->
                    BlockEntityType.Builder.m_155273_(HullDamageBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_HULLFOAM.get(),
                            (Block) EltaViaBlocks.SHIP_HULLFOAM_SLAB.get(),
                            (Block) EltaViaBlocks.SHIP_HULLFOAM_STAIRS.get())
                            .m_58966_(null));

    /**
     * Single-block entry for the computation receiver, with its own entity class.
     */
    public static final RegistryObject<BlockEntityType<ShipComputationReceiverBlockEntity>> SHIP_COMPUTATION_RECEIVER =
            BLOCK_ENTITIES.register("ship_computation_receiver", () ->
                    BlockEntityType.Builder.m_155273_(ShipComputationReceiverBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_COMPUTATION_RECEIVER.get())
                            .m_58966_(null));

    /**
     * The mining laser and the salvage laser below each get their own type and class, even though
     * each is bound to only one block.
     */
    public static final RegistryObject<BlockEntityType<ShipMiningLaserBlockEntity>> SHIP_MINING_LASER =
            BLOCK_ENTITIES.register("ship_mining_laser", () ->
                    BlockEntityType.Builder.m_155273_(ShipMiningLaserBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_MINING_LASER.get())
                            .m_58966_(null));

    /**
     * Separate from SHIP_MINING_LASER, so code looking for one laser's entity class finds nothing
     * at the other laser's position.
     */
    public static final RegistryObject<BlockEntityType<ShipSalvageLaserBlockEntity>> SHIP_SALVAGE_LASER =
            BLOCK_ENTITIES.register("ship_salvage_laser", () ->
                    BlockEntityType.Builder.m_155273_(ShipSalvageLaserBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_SALVAGE_LASER.get())
                            .m_58966_(null));

    /**
     * Groups the ladder with the four grating tiers, five blocks under one type. A ladder and a
     * grating therefore carry the same entity class.
     */
    public static final RegistryObject<BlockEntityType<ShipOxygenPassBlockEntity>> SHIP_OXYGEN_PASS =
            BLOCK_ENTITIES.register("ship_oxygen_pass", () ->
                    BlockEntityType.Builder.m_155273_(ShipOxygenPassBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_LADDER.get(),
                            (Block) EltaViaBlocks.SHIP_GRATING_T1.get(),
                            (Block) EltaViaBlocks.SHIP_GRATING_T2.get(),
                            (Block) EltaViaBlocks.SHIP_GRATING_T3.get(),
                            (Block) EltaViaBlocks.SHIP_GRATING_T4.get())
                            .m_58966_(null));

    /**
     * Four door tiers share this type, following the same tier pattern as the airlocks.
     */
    public static final RegistryObject<BlockEntityType<ShipDoorBlockEntity>> SHIP_DOOR =
            BLOCK_ENTITIES.register("ship_door", () ->
                    BlockEntityType.Builder.m_155273_(ShipDoorBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_DOOR_T1.get(),
                            (Block) EltaViaBlocks.SHIP_DOOR_T2.get(),
                            (Block) EltaViaBlocks.SHIP_DOOR_T3.get(),
                            (Block) EltaViaBlocks.SHIP_DOOR_T4.get())
                            .m_58966_(null));

    /**
     * Four chest hatch tiers, one type and one entity class.
     */
    public static final RegistryObject<BlockEntityType<ShipChestHatchBlockEntity>> SHIP_CHEST_HATCH =
            BLOCK_ENTITIES.register("ship_chest_hatch", () ->
                    BlockEntityType.Builder.m_155273_(ShipChestHatchBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_CHEST_HATCH_T1.get(),
                            (Block) EltaViaBlocks.SHIP_CHEST_HATCH_T2.get(),
                            (Block) EltaViaBlocks.SHIP_CHEST_HATCH_T3.get(),
                            (Block) EltaViaBlocks.SHIP_CHEST_HATCH_T4.get())
                            .m_58966_(null));

    /**
     * The cargo airlock has its own type apart from SHIP_AIRLOCK, again spread across four tiers.
     */
    public static final RegistryObject<BlockEntityType<ShipCargoAirlockBlockEntity>> SHIP_CARGO_AIRLOCK =
            BLOCK_ENTITIES.register("ship_cargo_airlock", () ->
                    BlockEntityType.Builder.m_155273_(ShipCargoAirlockBlockEntity::new,
                            (Block) EltaViaBlocks.SHIP_CARGO_AIRLOCK_T1.get(),
                            (Block) EltaViaBlocks.SHIP_CARGO_AIRLOCK_T2.get(),
                            (Block) EltaViaBlocks.SHIP_CARGO_AIRLOCK_T3.get(),
                            (Block) EltaViaBlocks.SHIP_CARGO_AIRLOCK_T4.get())
                            .m_58966_(null));

    /**
     * Single-block entry for the medical station bed.
     */
    public static final RegistryObject<BlockEntityType<MedicalStationBedBlockEntity>> MEDICAL_STATION_BED =
            BLOCK_ENTITIES.register("medical_station_bed", () ->
                    BlockEntityType.Builder.m_155273_(MedicalStationBedBlockEntity::new,
                            (Block) EltaViaBlocks.MEDICAL_STATION_BED.get())
                            .m_58966_(null));

    /**
     * Each weapons entry from here through EMP_TURRET binds exactly one block. The core and each
     * turret kind therefore has its own entity class and id.
     */
    public static final RegistryObject<BlockEntityType<WeaponsCoreBlockEntity>> WEAPONS_CORE =
            BLOCK_ENTITIES.register("weapons_core", () ->
                    BlockEntityType.Builder.m_155273_(WeaponsCoreBlockEntity::new, (Block) EltaViaBlocks.WEAPONS_CORE.get())
                            .m_58966_(null));

    /**
     * Laser turret type, valid only on the LASER_TURRET block.
     */
    public static final RegistryObject<BlockEntityType<LaserTurretBlockEntity>> LASER_TURRET =
            BLOCK_ENTITIES.register("laser_turret", () ->
                    BlockEntityType.Builder.m_155273_(LaserTurretBlockEntity::new, (Block) EltaViaBlocks.LASER_TURRET.get())
                            .m_58966_(null));

    /**
     * Ballistic turret type, valid only on the BALLISTIC_TURRET block.
     */
    public static final RegistryObject<BlockEntityType<BallisticTurretBlockEntity>> BALLISTIC_TURRET =
            BLOCK_ENTITIES.register("ballistic_turret", () ->
                    BlockEntityType.Builder.m_155273_(BallisticTurretBlockEntity::new, (Block) EltaViaBlocks.BALLISTIC_TURRET.get())
                            .m_58966_(null));

    /**
     * Missile launcher type, valid only on the MISSILE_LAUNCHER block.
     */
    public static final RegistryObject<BlockEntityType<MissileLauncherBlockEntity>> MISSILE_LAUNCHER =
            BLOCK_ENTITIES.register("missile_launcher", () ->
                    BlockEntityType.Builder.m_155273_(MissileLauncherBlockEntity::new, (Block) EltaViaBlocks.MISSILE_LAUNCHER.get())
                            .m_58966_(null));

    /**
     * Point defence turret type, named pdc_turret, valid only on the PDC_TURRET block.
     */
    public static final RegistryObject<BlockEntityType<PdcTurretBlockEntity>> PDC_TURRET =
            BLOCK_ENTITIES.register("pdc_turret", () ->
                    BlockEntityType.Builder.m_155273_(PdcTurretBlockEntity::new, (Block) EltaViaBlocks.PDC_TURRET.get())
                            .m_58966_(null));

    /**
     * EMP turret type, the last weapons entry, valid only on the EMP_TURRET block.
     */
    public static final RegistryObject<BlockEntityType<EmpTurretBlockEntity>> EMP_TURRET =
            BLOCK_ENTITIES.register("emp_turret", () ->
                    BlockEntityType.Builder.m_155273_(EmpTurretBlockEntity::new, (Block) EltaViaBlocks.EMP_TURRET.get())
                            .m_58966_(null));

    /**
     * Single-block entry for the trading machine.
     */
    public static final RegistryObject<BlockEntityType<TradingMachineBlockEntity>> TRADING_MACHINE =
            BLOCK_ENTITIES.register("trading_machine", () ->
                    BlockEntityType.Builder.m_155273_(TradingMachineBlockEntity::new, (Block) EltaViaBlocks.TRADING_MACHINE.get())
                            .m_58966_(null));

    /**
     * This type puts AE2BankInterfaceBlockEntity instances into the world.
     * AE2BankInterfacePackets.Action acts only where its instanceof check finds one, so action
     * packets aimed at any other block do nothing.
     */
    public static final RegistryObject<BlockEntityType<AE2BankInterfaceBlockEntity>> AE2_BANK_INTERFACE =
            BLOCK_ENTITIES.register("ae2_bank_interface", () ->
                    BlockEntityType.Builder.m_155273_(AE2BankInterfaceBlockEntity::new, (Block) EltaViaBlocks.AE2_BANK_INTERFACE.get())
                            .m_58966_(null));
}
