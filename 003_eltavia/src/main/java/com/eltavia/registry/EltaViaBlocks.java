/*
 * Declares the mod's blocks through a Forge DeferredRegister and then derives one BlockItem per
 * block. Each public field hands BLOCKS a name and a supplier that builds the block from a chain
 * of property calls. The supplier only runs when Forge fills the block registry; until then the
 * RegistryObject field is empty, and code should go through get() after registration rather than
 * hold the block early. Most families come in four tiers that pass the tier number as the first
 * constructor argument and raise the two m_60913_ floats tier by tier. Stair entries read their
 * base block while being built, and registerBlockItems reuses every queued block name for an item.
 */
package com.eltavia.registry;

import com.eltavia.block.AE2BankInterfaceBlock;
import com.eltavia.block.BallisticTurretBlock;
import com.eltavia.block.BlockShipComputationReceiver;
import com.eltavia.block.DehumidifierBlock;
import com.eltavia.block.EmpTurretBlock;
import com.eltavia.block.LargeGravityNormalizerCasingBlock;
import com.eltavia.block.LargeOxygenDistributorCasingBlock;
import com.eltavia.block.LaserTurretBlock;
import com.eltavia.block.MedicalStationBedBlock;
import com.eltavia.block.MissileLauncherBlock;
import com.eltavia.block.PdcTurretBlock;
import com.eltavia.block.ShipAirlockBlock;
import com.eltavia.block.ShipAirlockTrapdoorBlock;
import com.eltavia.block.ShipCargoAirlockBlock;
import com.eltavia.block.ShipChestHatchBlock;
import com.eltavia.block.ShipCoreBlock;
import com.eltavia.block.ShipDoorBlock;
import com.eltavia.block.ShipGlassBlock;
import com.eltavia.block.ShipGratingBlock;
import com.eltavia.block.ShipHullBarsBlock;
import com.eltavia.block.ShipHullBlock;
import com.eltavia.block.ShipHullFenceBlock;
import com.eltavia.block.ShipHullSlabBlock;
import com.eltavia.block.ShipHullStairsBlock;
import com.eltavia.block.ShipHullfoamBlock;
import com.eltavia.block.ShipHullfoamSlabBlock;
import com.eltavia.block.ShipHullfoamStairsBlock;
import com.eltavia.block.ShipLadderBlock;
import com.eltavia.block.ShipMiningLaserBlock;
import com.eltavia.block.ShipNavCoreBlock;
import com.eltavia.block.ShipSalvageLaserBlock;
import com.eltavia.block.ShipThrusterBlock;
import com.eltavia.block.TradingMachineBlock;
import com.eltavia.block.WeaponsCoreBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Only static state lives here. Loading the class runs every BLOCKS.register call in field order,
 * which queues one named supplier per block. The DeferredRegister later calls those suppliers in
 * that same order when the block registry is filled, and that ordering is what the stair entries
 * below rely on.
 */
public class EltaViaBlocks {

    /**
     * Every id below is registered under the "eltavia" namespace, so "ship_core" becomes
     * eltavia:ship_core. Worlds store blocks by these ids, so renaming an entry leaves already
     * placed blocks without a match.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "eltavia");

    /**
     * This chain (5.0f, 10.0f, then m_60955_) also appears on SHIP_NAV_CORE and
     * SHIP_COMPUTATION_RECEIVER, and the same values are used for COMBAT_PROPS. Each of these
     * suppliers builds its own Properties object, so editing the numbers here changes only
     * ship_core.
     */
    public static final RegistryObject<Block> SHIP_CORE = BLOCKS.register("ship_core",
            () -> new ShipCoreBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * The hullfoam values (1.0f, 2.0f) are the lowest m_60913_ pair in this file, and there is no
     * tier argument. The stairs entry below reads its base state from this block, so this entry
     * must stay queued ahead of ship_hullfoam_stairs.
     */
    public static final RegistryObject<Block> SHIP_HULLFOAM = BLOCKS.register("ship_hullfoam",
            () -> new ShipHullfoamBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_)
                    .m_60913_(1.0f, 2.0f)
                    .m_60918_(SoundType.f_56745_)));

    /**
     * The slab is built only from its own properties and never touches SHIP_HULLFOAM. Its position
     * in the file therefore doesn't affect whether it can be created.
     */
    public static final RegistryObject<Block> SHIP_HULLFOAM_SLAB = BLOCKS.register("ship_hullfoam_slab",
            () -> new ShipHullfoamSlabBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283930_)
                    .m_60913_(1.0f, 2.0f)
                    .m_60918_(SoundType.f_56745_)));

    /**
     * The base block is read through get() inside the supplier, so the lookup only happens when
     * the registry runs this supplier. It succeeds because ship_hullfoam was queued earlier and
     * has already been created by then. If this entry were queued before the base, get() would run
     * on an unfilled entry and fail.
     */
    public static final RegistryObject<Block> SHIP_HULLFOAM_STAIRS = BLOCKS.register("ship_hullfoam_stairs",
            () -> new ShipHullfoamStairsBlock(
                    SHIP_HULLFOAM.get().m_49966_(),
                    Block.Properties.m_284310_()
                            .m_284180_(MapColor.f_283930_)
                            .m_60913_(1.0f, 2.0f)
                            .m_60918_(SoundType.f_56745_)));

    // Tiered hull blocks
    public static final RegistryObject<Block> SHIP_HULL_T1 = BLOCKS.register("ship_hull_t1",
            () -> new ShipHullBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Each tier's slab, stairs, fence, bars, grating and chest hatch repeats the hull's tier
     * number, map colour and m_60913_ pair by hand. A change to a hull tier's values has to be
     * copied to all of those entries to keep the family consistent.
     */
    public static final RegistryObject<Block> SHIP_HULL_SLAB_T1 = BLOCKS.register("ship_hull_slab_t1",
            () -> new ShipHullSlabBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * The tier is passed separately from the base block's state taken via m_49966_. Changing
     * SHIP_HULL_T1's tier therefore does not carry over to the stairs automatically.
     */
    public static final RegistryObject<Block> SHIP_HULL_STAIRS_T1 = BLOCKS.register("ship_hull_stairs_t1",
            () -> new ShipHullStairsBlock(1, SHIP_HULL_T1.get().m_49966_(),
                    Block.Properties.m_284310_()
                            .m_284180_(MapColor.f_283906_)
                            .m_60913_(4.0f, 6.0f)
                            .m_60918_(SoundType.f_56743_)));

    /**
     * Across the hull tiers the first m_60913_ float rises by 2 each step (4, 6, 8, 10). The
     * second float grows unevenly: it goes from 6 to 18 here, three times the tier 1 value.
     */
    public static final RegistryObject<Block> SHIP_HULL_T2 = BLOCKS.register("ship_hull_t2",
            () -> new ShipHullBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 2 slab, with the same number, colour and pair as SHIP_HULL_T2.
     */
    public static final RegistryObject<Block> SHIP_HULL_SLAB_T2 = BLOCKS.register("ship_hull_slab_t2",
            () -> new ShipHullSlabBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * This supplier reads SHIP_HULL_T2, which is queued just above it, so it runs only after that
     * block exists.
     */
    public static final RegistryObject<Block> SHIP_HULL_STAIRS_T2 = BLOCKS.register("ship_hull_stairs_t2",
            () -> new ShipHullStairsBlock(2, SHIP_HULL_T2.get().m_49966_(),
                    Block.Properties.m_284310_()
                            .m_284180_(MapColor.f_283743_)
                            .m_60913_(6.0f, 18.0f)
                            .m_60918_(SoundType.f_56743_)));

    /**
     * From tier 3 the second float leaps from 18 to 1200, about 66 times the tier 2 value, while
     * the first float only goes from 6 to 8.
     */
    public static final RegistryObject<Block> SHIP_HULL_T3 = BLOCKS.register("ship_hull_t3",
            () -> new ShipHullBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 3 slab, with the values copied from SHIP_HULL_T3.
     */
    public static final RegistryObject<Block> SHIP_HULL_SLAB_T3 = BLOCKS.register("ship_hull_slab_t3",
            () -> new ShipHullSlabBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Like the other stair entries, this depends on SHIP_HULL_T3 being created first in the same
     * registry pass.
     */
    public static final RegistryObject<Block> SHIP_HULL_STAIRS_T3 = BLOCKS.register("ship_hull_stairs_t3",
            () -> new ShipHullStairsBlock(3, SHIP_HULL_T3.get().m_49966_(),
                    Block.Properties.m_284310_()
                            .m_284180_(MapColor.f_283821_)
                            .m_60913_(8.0f, 1200.0f)
                            .m_60918_(SoundType.f_56743_)));

    /**
     * Tier 4 doubles the tier 3 second float (1200 to 2400) and moves the first float from 8 to
     * 10. Its colour f_283889_ is also the tier 4 colour for every other tiered family here.
     */
    public static final RegistryObject<Block> SHIP_HULL_T4 = BLOCKS.register("ship_hull_t4",
            () -> new ShipHullBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 4 slab, with the values copied from SHIP_HULL_T4.
     */
    public static final RegistryObject<Block> SHIP_HULL_SLAB_T4 = BLOCKS.register("ship_hull_slab_t4",
            () -> new ShipHullSlabBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * This supplier relies on SHIP_HULL_T4 having been queued and built before it.
     */
    public static final RegistryObject<Block> SHIP_HULL_STAIRS_T4 = BLOCKS.register("ship_hull_stairs_t4",
            () -> new ShipHullStairsBlock(4, SHIP_HULL_T4.get().m_49966_(),
                    Block.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60913_(10.0f, 2400.0f)
                            .m_60918_(SoundType.f_56743_)));

    // Tiered glass blocks
    public static final RegistryObject<Block> SHIP_GLASS_T1 = BLOCKS.register("ship_glass_t1",
            () -> new ShipGlassBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60913_(3.0f, 6.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()));
    /**
     * Glass follows its own ladder of values (3/6, 4/8, 5/10, 6/12), where the second float is
     * always twice the first. This tier reuses f_283906_, the colour of hull tier 1, rather than a
     * colour of its own.
     */
    public static final RegistryObject<Block> SHIP_GLASS_T2 = BLOCKS.register("ship_glass_t2",
            () -> new ShipGlassBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 8.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()));
    /**
     * Glass tier 3 uses f_283757_. The hull, fence, bars, grating, door and chest hatch families
     * use f_283821_ at tier 3 instead.
     */
    public static final RegistryObject<Block> SHIP_GLASS_T3 = BLOCKS.register("ship_glass_t3",
            () -> new ShipGlassBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()));
    /**
     * Every glass tier ends the chain with m_60955_, unlike the solid hull tiers.
     */
    public static final RegistryObject<Block> SHIP_GLASS_T4 = BLOCKS.register("ship_glass_t4",
            () -> new ShipGlassBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(6.0f, 12.0f)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()));

    // Tiered airlock blocks
    public static final RegistryObject<Block> SHIP_AIRLOCK_T1 = BLOCKS.register("ship_airlock_t1",
            () -> new ShipAirlockBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 5.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * The airlock values follow 5/5, 6/10, 7/15, 8/20. The first float is 4 plus the tier and the
     * second is 5 times the tier; for example, tier 2 gives 4+2=6 and 5×2=10.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_T2 = BLOCKS.register("ship_airlock_t2",
            () -> new ShipAirlockBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Airlock tier 3 takes f_283757_, whereas SHIP_CARGO_AIRLOCK_T3 uses f_283821_ with otherwise
     * identical numbers.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_T3 = BLOCKS.register("ship_airlock_t3",
            () -> new ShipAirlockBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(7.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 airlock: 8/20 by the rule above (4+4, 5×4), with the shared tier 4 colour.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_T4 = BLOCKS.register("ship_airlock_t4",
            () -> new ShipAirlockBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(8.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered airlock trapdoor blocks
    public static final RegistryObject<Block> SHIP_AIRLOCK_TRAPDOOR_T1 = BLOCKS.register("ship_airlock_trapdoor_t1",
            () -> new ShipAirlockTrapdoorBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 5.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Trapdoor tiers repeat the airlock values and colours exactly. The two families are written
     * separately, so editing one leaves the other unchanged.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_TRAPDOOR_T2 = BLOCKS.register("ship_airlock_trapdoor_t2",
            () -> new ShipAirlockTrapdoorBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 3 trapdoor matches SHIP_AIRLOCK_T3, including the f_283757_ colour.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_TRAPDOOR_T3 = BLOCKS.register("ship_airlock_trapdoor_t3",
            () -> new ShipAirlockTrapdoorBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(7.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 trapdoor, with the same chain as SHIP_AIRLOCK_T4.
     */
    public static final RegistryObject<Block> SHIP_AIRLOCK_TRAPDOOR_T4 = BLOCKS.register("ship_airlock_trapdoor_t4",
            () -> new ShipAirlockTrapdoorBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(8.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered thruster blocks
    public static final RegistryObject<Block> SHIP_THRUSTER_T1 = BLOCKS.register("ship_thruster_t1",
            () -> new ShipThrusterBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 8.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> 0)));
    /**
     * Only tier 1 of the thrusters passes m_60953_ a function that returns 0 for every state s.
     * Tiers 2 to 4 leave that call out, and no thruster uses m_60955_. Tier 2 also switches to
     * colour f_283750_, which TRADING_MACHINE uses as well.
     */
    public static final RegistryObject<Block> SHIP_THRUSTER_T2 = BLOCKS.register("ship_thruster_t2",
            () -> new ShipThrusterBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Thruster values step 4/8, 5/10, 6/12, then jump to 8/20 at tier 4. That last step is the
     * only one in this family where the first float rises by 2.
     */
    public static final RegistryObject<Block> SHIP_THRUSTER_T3 = BLOCKS.register("ship_thruster_t3",
            () -> new ShipThrusterBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283757_)
                    .m_60913_(6.0f, 12.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 4 thruster, with the same 8/20 pair as the tier 4 airlock.
     */
    public static final RegistryObject<Block> SHIP_THRUSTER_T4 = BLOCKS.register("ship_thruster_t4",
            () -> new ShipThrusterBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(8.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)));

    // Ship Utility Blocks
    public static final RegistryObject<Block> SHIP_NAV_CORE = BLOCKS.register("ship_nav_core",
            () -> new ShipNavCoreBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * The dehumidifier uses the same 3.0f/6.0f pair as SHIP_LADDER, but it has its own colour and
     * no m_60955_.
     */
    public static final RegistryObject<Block> DEHUMIDIFIER = BLOCKS.register("dehumidifier",
            () -> new DehumidifierBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_)
                    .m_60913_(3.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * The mining and salvage lasers share an identical chain: colour f_283906_, 5/10, no m_60955_.
     * Only their block classes differ.
     */
    public static final RegistryObject<Block> SHIP_MINING_LASER = BLOCKS.register("ship_mining_laser",
            () -> new ShipMiningLaserBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Same chain as SHIP_MINING_LASER; each supplier builds its own Properties object.
     */
    public static final RegistryObject<Block> SHIP_SALVAGE_LASER = BLOCKS.register("ship_salvage_laser",
            () -> new ShipSalvageLaserBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Identical chain to SHIP_CORE and SHIP_NAV_CORE, ending in m_60955_.
     */
    public static final RegistryObject<Block> SHIP_COMPUTATION_RECEIVER = BLOCKS.register("ship_computation_receiver",
            () -> new BlockShipComputationReceiver(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered fence and bars blocks
    public static final RegistryObject<Block> SHIP_HULL_FENCE_T1 = BLOCKS.register("ship_hull_fence_t1",
            () -> new ShipHullFenceBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Fences copy the hull's tier, colour and m_60913_ pair at every tier but never call m_60955_,
     * whereas bars and grating with the same numbers do.
     */
    public static final RegistryObject<Block> SHIP_HULL_FENCE_T2 = BLOCKS.register("ship_hull_fence_t2",
            () -> new ShipHullFenceBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 3 fence, 8/1200, matching SHIP_HULL_T3.
     */
    public static final RegistryObject<Block> SHIP_HULL_FENCE_T3 = BLOCKS.register("ship_hull_fence_t3",
            () -> new ShipHullFenceBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 4 fence, 10/2400, matching SHIP_HULL_T4.
     */
    public static final RegistryObject<Block> SHIP_HULL_FENCE_T4 = BLOCKS.register("ship_hull_fence_t4",
            () -> new ShipHullFenceBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Bars repeat the fence values tier for tier and add m_60955_.
     */
    public static final RegistryObject<Block> SHIP_HULL_BARS_T1 = BLOCKS.register("ship_hull_bars_t1",
            () -> new ShipHullBarsBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 2 bars, 6/18.
     */
    public static final RegistryObject<Block> SHIP_HULL_BARS_T2 = BLOCKS.register("ship_hull_bars_t2",
            () -> new ShipHullBarsBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 3 bars, 8/1200.
     */
    public static final RegistryObject<Block> SHIP_HULL_BARS_T3 = BLOCKS.register("ship_hull_bars_t3",
            () -> new ShipHullBarsBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 bars, 10/2400, ending with m_60955_ like the lower tiers.
     */
    public static final RegistryObject<Block> SHIP_HULL_BARS_T4 = BLOCKS.register("ship_hull_bars_t4",
            () -> new ShipHullBarsBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Ship Ladder
    public static final RegistryObject<Block> SHIP_LADDER = BLOCKS.register("ship_ladder",
            () -> new ShipLadderBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered grating blocks
    public static final RegistryObject<Block> SHIP_GRATING_T1 = BLOCKS.register("ship_grating_t1",
            () -> new ShipGratingBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Grating carries the same tier, colour, numbers and m_60955_ as SHIP_HULL_BARS_T2. Only the
     * block class differs.
     */
    public static final RegistryObject<Block> SHIP_GRATING_T2 = BLOCKS.register("ship_grating_t2",
            () -> new ShipGratingBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 3 grating, matching the bars at 8/1200.
     */
    public static final RegistryObject<Block> SHIP_GRATING_T3 = BLOCKS.register("ship_grating_t3",
            () -> new ShipGratingBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 grating, matching the bars at 10/2400.
     */
    public static final RegistryObject<Block> SHIP_GRATING_T4 = BLOCKS.register("ship_grating_t4",
            () -> new ShipGratingBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered door blocks
    public static final RegistryObject<Block> SHIP_DOOR_T1 = BLOCKS.register("ship_door_t1",
            () -> new ShipDoorBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.0f, 3.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Door values run 3/3, 4/5, 5/8, 6/12. The first float rises by 1 per tier, and the gaps in
     * the second float grow by one each step (2, 3, 4).
     */
    public static final RegistryObject<Block> SHIP_DOOR_T2 = BLOCKS.register("ship_door_t2",
            () -> new ShipDoorBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(4.0f, 5.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 3 door, 5/8, with the same f_283821_ colour as the hull tier 3 blocks.
     */
    public static final RegistryObject<Block> SHIP_DOOR_T3 = BLOCKS.register("ship_door_t3",
            () -> new ShipDoorBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(5.0f, 8.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 door, 6/12, which is the same pair as glass tier 4.
     */
    public static final RegistryObject<Block> SHIP_DOOR_T4 = BLOCKS.register("ship_door_t4",
            () -> new ShipDoorBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(6.0f, 12.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Tiered chest hatch blocks
    public static final RegistryObject<Block> SHIP_CHEST_HATCH_T1 = BLOCKS.register("ship_chest_hatch_t1",
            () -> new ShipChestHatchBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0f, 6.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Chest hatches copy the hull numbers and colours per tier, with no m_60955_.
     */
    public static final RegistryObject<Block> SHIP_CHEST_HATCH_T2 = BLOCKS.register("ship_chest_hatch_t2",
            () -> new ShipChestHatchBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 18.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 3 chest hatch, 8/1200.
     */
    public static final RegistryObject<Block> SHIP_CHEST_HATCH_T3 = BLOCKS.register("ship_chest_hatch_t3",
            () -> new ShipChestHatchBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(8.0f, 1200.0f)
                    .m_60918_(SoundType.f_56743_)));
    /**
     * Tier 4 chest hatch, 10/2400.
     */
    public static final RegistryObject<Block> SHIP_CHEST_HATCH_T4 = BLOCKS.register("ship_chest_hatch_t4",
            () -> new ShipChestHatchBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(10.0f, 2400.0f)
                    .m_60918_(SoundType.f_56743_)));

    // Tiered cargo airlock blocks
    public static final RegistryObject<Block> SHIP_CARGO_AIRLOCK_T1 = BLOCKS.register("ship_cargo_airlock_t1",
            () -> new ShipCargoAirlockBlock(1, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 5.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Cargo airlock values equal the airlock ones for the same tier (5/5 up to 8/20). Tier 3
     * differs in colour, as noted above.
     */
    public static final RegistryObject<Block> SHIP_CARGO_AIRLOCK_T2 = BLOCKS.register("ship_cargo_airlock_t2",
            () -> new ShipCargoAirlockBlock(2, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(6.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 3 cargo airlock, 7/15, with colour f_283821_.
     */
    public static final RegistryObject<Block> SHIP_CARGO_AIRLOCK_T3 = BLOCKS.register("ship_cargo_airlock_t3",
            () -> new ShipCargoAirlockBlock(3, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283821_)
                    .m_60913_(7.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));
    /**
     * Tier 4 cargo airlock, 8/20, with the shared tier 4 colour.
     */
    public static final RegistryObject<Block> SHIP_CARGO_AIRLOCK_T4 = BLOCKS.register("ship_cargo_airlock_t4",
            () -> new ShipCargoAirlockBlock(4, Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(8.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    // Multiblock blocks
    public static final RegistryObject<Block> MEDICAL_STATION_BED = BLOCKS.register("medical_station_bed",
            () -> new MedicalStationBedBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283942_)
                    .m_60913_(2.0f, 3.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Both multiblock casings use the same chain as the lasers (f_283906_, 5/10, no m_60955_).
     * They differ only in block class.
     */
    public static final RegistryObject<Block> LARGE_OXYGEN_DISTRIBUTOR_CASING = BLOCKS.register("large_oxygen_distributor_casing",
            () -> new LargeOxygenDistributorCasingBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Same chain as LARGE_OXYGEN_DISTRIBUTOR_CASING.
     */
    public static final RegistryObject<Block> LARGE_GRAVITY_NORMALIZER_CASING = BLOCKS.register("large_gravity_normalizer_casing",
            () -> new LargeGravityNormalizerCasingBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)));

    // Weapons system blocks
    private static final BlockBehaviour.Properties COMBAT_PROPS = Block.Properties.m_284310_()
            .m_284180_(MapColor.f_283906_)
            .m_60913_(5.0f, 10.0f)
            .m_60918_(SoundType.f_56743_)
            .m_60955_();

    /**
     * All six weapon blocks receive the single COMBAT_PROPS object rather than a fresh chain each.
     * That field is built while the class loads, so it is already set when these suppliers run
     * later. Any change to COMBAT_PROPS affects all six blocks at once.
     */
    public static final RegistryObject<Block> WEAPONS_CORE = BLOCKS.register("weapons_core",
            () -> new WeaponsCoreBlock(COMBAT_PROPS));
    /**
     * Builds a new LaserTurretBlock from the shared COMBAT_PROPS.
     */
    public static final RegistryObject<Block> LASER_TURRET = BLOCKS.register("laser_turret",
            () -> new LaserTurretBlock(COMBAT_PROPS));
    /**
     * Builds a new BallisticTurretBlock from the same shared object.
     */
    public static final RegistryObject<Block> BALLISTIC_TURRET = BLOCKS.register("ballistic_turret",
            () -> new BallisticTurretBlock(COMBAT_PROPS));
    /**
     * Builds a new MissileLauncherBlock from the same shared object.
     */
    public static final RegistryObject<Block> MISSILE_LAUNCHER = BLOCKS.register("missile_launcher",
            () -> new MissileLauncherBlock(COMBAT_PROPS));
    /**
     * Builds a new PdcTurretBlock from the same shared object.
     */
    public static final RegistryObject<Block> PDC_TURRET = BLOCKS.register("pdc_turret",
            () -> new PdcTurretBlock(COMBAT_PROPS));
    /**
     * This is the last entry using COMBAT_PROPS; it builds a new EmpTurretBlock.
     */
    public static final RegistryObject<Block> EMP_TURRET = BLOCKS.register("emp_turret",
            () -> new EmpTurretBlock(COMBAT_PROPS));

    // Trading Machine
    public static final RegistryObject<Block> TRADING_MACHINE = BLOCKS.register("trading_machine",
            () -> new TradingMachineBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(3.5f, 8.0f)
                    .m_60918_(SoundType.f_56743_)));

    // AE2 Bank Interface
    public static final RegistryObject<Block> AE2_BANK_INTERFACE = BLOCKS.register("ae2_bank_interface",
            () -> new AE2BankInterfaceBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(10f / 3f, 12.0f)
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Register block items for all blocks in this registry
     */
    public static void registerBlockItems(DeferredRegister<net.minecraft.world.item.Item> items) {
        // Calling this static method first finishes class initialization, so every register call
        // above has already queued its entry. The loop therefore sees every block, in declaration
        // order. It must run before the item register's registration event fires; calling it twice
        // with the same register repeats every name, and DeferredRegister rejects duplicate names.
        for (RegistryObject<Block> block : BLOCKS.getEntries()) {
            // The item's name is the m_135815_ value of the block's id; for example,
            // eltavia:ship_core yields an item named ship_core in whatever namespace the items
            // register uses. block.get() is only called inside the supplier, so the block registry
            // has to be filled before items, as Forge does. Each loop pass captures its own block
            // and creates a new Item.Properties.
            items.register(block.getId().m_135815_(),
                    () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }
}
