/*
 * Defines the mod's one creative tab: a title, an icon taken from the ship core block, and a
 * contents lambda that adds every EltaVia block and item in a fixed order. The tab shows entries
 * in the order they are added, so the groups below are also the on-screen order, from hull pieces
 * down to the trading machine. Entries from GTCEu and Sophisticated Backpacks are added only when
 * the matching loaded flag is set and the integration field is non-null. Like the other deferred
 * registers, CREATIVE_TABS must be registered on the mod event bus before ELTAVIA_TAB can resolve.
 */
package com.eltavia.registry;

import com.eltavia.EltaViaMod;
import com.eltavia.integration.gtceu.EltaViaMachines;
import com.eltavia.integration.sophisticatedbackpacks.SophisticatedBackpacksIntegration;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the single creative tab. The contents lambda calls .get() on registry objects from
 * EltaViaBlocks, EltaViaItems and the integration classes, so it may only run after those
 * registries are filled. Keeping the calls inside lambdas keeps them from running when the class
 * loads.
 */
public class EltaViaCreativeTab {

    /**
     * Tab ids go under the "eltavia" namespace, the same one the item, entity, menu and particle
     * registers use, so this tab is eltavia:eltavia_tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "eltavia");

    /**
     * The null-warning suppression covers the chained builder calls and the .get() results passed
     * into them. The icon is given as a supplier, so SHIP_CORE is resolved only when the tab first
     * needs its icon. The ship core is also added again below as a normal entry.
     */
    @SuppressWarnings("null")
    public static final RegistryObject<CreativeModeTab> ELTAVIA_TAB =
            CREATIVE_TABS.register("eltavia_tab", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.eltavia"))
                    .m_257737_(() -> new ItemStack(EltaViaBlocks.SHIP_CORE.get()))
                    .m_257501_((params, output) -> {
                        // Structural hull
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM.get());
                        // Slab and stairs follow their full block, so each shape family stays
                        // together in the tab.
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM_SLAB.get());
                        // Each item should appear only once in the whole lambda, because the
                        // vanilla tab builder throws when the same stack is added twice to one
                        // tab.
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM_STAIRS.get());

                        // Control
                        output.m_246326_(EltaViaBlocks.SHIP_CORE.get());
                        // The core and nav core form the control group; moving either line changes
                        // only where it sits in the tab, not how it is registered.
                        output.m_246326_(EltaViaBlocks.SHIP_NAV_CORE.get());

                        // Ship Hull T1-T4 (full + slab + stairs)
                        for (Block b : new Block[]{
                                EltaViaBlocks.SHIP_HULL_T1.get(), EltaViaBlocks.SHIP_HULL_SLAB_T1.get(), EltaViaBlocks.SHIP_HULL_STAIRS_T1.get(),
                                EltaViaBlocks.SHIP_HULL_T2.get(), EltaViaBlocks.SHIP_HULL_SLAB_T2.get(), EltaViaBlocks.SHIP_HULL_STAIRS_T2.get(),
                                EltaViaBlocks.SHIP_HULL_T3.get(), EltaViaBlocks.SHIP_HULL_SLAB_T3.get(), EltaViaBlocks.SHIP_HULL_STAIRS_T3.get(),
                                EltaViaBlocks.SHIP_HULL_T4.get(), EltaViaBlocks.SHIP_HULL_SLAB_T4.get(), EltaViaBlocks.SHIP_HULL_STAIRS_T4.get(),
                        }) {
                            // The array is built fresh on each run of the lambda, so all twelve
                            // .get() calls finish before the first block is added. Its order is
                            // tier-major: T1 full, slab and stairs, then T2 and onward. The later
                            // families instead list one shape across T1 to T4.
                            output.m_246326_(b);
                        }

                        // Ship Glass T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T1.get());
                        // Glass and the tiered families after it follow one pattern: one shape,
                        // with tiers listed T1 to T4 in rising order, one line each.
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T4.get());

                        // Airlock doors T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T4.get());

                        // Airlock trapdoors T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T4.get());

                        // Fences T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T4.get());

                        // Bars T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T4.get());

                        // Ladder
                        output.m_246326_(EltaViaBlocks.SHIP_LADDER.get());

                        // Grating T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T4.get());

                        // Doors T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T4.get());

                        // Chest hatches T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T4.get());

                        // Cargo airlocks T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T3.get());
                        // Up to this line the lambda has added 54 entries: 3 hullfoam, 2 control,
                        // 12 hull, 20 from the five families from glass to bars, 1 ladder and 16
                        // from grating to cargo airlocks.
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T4.get());

                        // Medical
                        output.m_246326_(EltaViaBlocks.MEDICAL_STATION_BED.get());

                        // Thrusters T1-T4
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T4.get());

                        // Life support
                        output.m_246326_(EltaViaBlocks.DEHUMIDIFIER.get());

                        // Lasers
                        output.m_246326_(EltaViaBlocks.SHIP_MINING_LASER.get());
                        output.m_246326_(EltaViaBlocks.SHIP_SALVAGE_LASER.get());
                        output.m_246326_(EltaViaBlocks.SHIP_COMPUTATION_RECEIVER.get());
                        // The targeter comes from EltaViaItems rather than EltaViaBlocks, yet it
                        // is listed beside the laser blocks.
                        output.m_246326_(EltaViaItems.SHIP_LASER_TARGETER.get());

                        // GTCEu life support machines (only when GTCEu loaded)
                        if (EltaViaMod.GTCEU_LOADED && EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR != null) {
                            // The && short-circuits, so EltaViaMachines is not read at all when
                            // the GTCEu flag is false, and the null check skips the entry if the
                            // field was never set. asStack() yields an ItemStack, so this uses the
                            // stack-taking add rather than the one used for the blocks and items
                            // elsewhere.
                            output.m_246342_(EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR.asStack());
                        }
                        // The casing is listed whether or not GTCEu is loaded, because it is a
                        // EltaVia block of its own.
                        output.m_246326_(EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING.get());
                        if (EltaViaMod.GTCEU_LOADED && EltaViaMachines.LARGE_GRAVITY_NORMALIZER != null) {
                            // This uses the same two-part guard as the oxygen distributor; each
                            // machine is listed just before its casing.
                            output.m_246342_(EltaViaMachines.LARGE_GRAVITY_NORMALIZER.asStack());
                        }
                        output.m_246326_(EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING.get());

                        // Sophisticated Backpacks Integration (only when loaded)
                        if (EltaViaMod.SB_LOADED && SophisticatedBackpacksIntegration.AUTO_OXYGEN_REFUELING_UPGRADE != null) {
                            // This uses the same two-part guard, but the upgrade is a registry
                            // object, so .get() supplies an item exactly like the plain entries.
                            output.m_246326_(SophisticatedBackpacksIntegration.AUTO_OXYGEN_REFUELING_UPGRADE.get());
                        }

                        // Weaponry
                        output.m_246326_(EltaViaBlocks.WEAPONS_CORE.get());
                        // The weapons core leads the weapon group, followed by the five turret and
                        // launcher blocks.
                        output.m_246326_(EltaViaBlocks.LASER_TURRET.get());
                        output.m_246326_(EltaViaBlocks.BALLISTIC_TURRET.get());
                        output.m_246326_(EltaViaBlocks.MISSILE_LAUNCHER.get());
                        output.m_246326_(EltaViaBlocks.PDC_TURRET.get());
                        output.m_246326_(EltaViaBlocks.EMP_TURRET.get());

                        // Ammo (ballistic, missile, EMP)
                        output.m_246326_(EltaViaItems.BALLISTIC_ROUND.get());
                        output.m_246326_(EltaViaItems.MISSILE_ROUND.get());
                        // The three rounds are items from EltaViaItems; no round item is added
                        // here for the PDC turret.
                        output.m_246326_(EltaViaItems.EMP_ROUND.get());

                        // Weaponry tools
                        output.m_246326_(EltaViaItems.SHIP_WEAPON_TARGETER.get());
                        // With the trading machine that follows, the tab holds 78 entries when
                        // neither integration is loaded. GTCEu adds 2 machines and Sophisticated
                        // Backpacks adds 1, for at most 81.
                        output.m_246326_(EltaViaItems.SHIP_REPAIR_WELDER.get());

                        // Trading
                        output.m_246326_(EltaViaBlocks.TRADING_MACHINE.get());
                    })
                    .m_257652_());
}
