/*
 * Registers one creative-mode tab and fills it with the mod's blocks and items. Entries appear in
 * the tab in the order they are added here. The tab, its icon and its list are built by suppliers,
 * so every .get() on a block or item holder runs only after registration. Entries from optional
 * integrations (GTCEu machines and a Sophisticated Backpacks upgrade) are added only when that
 * mod's loaded flag is set and the holder field is non-null. CREATIVE_TABS must be attached to the
 * mod event bus, or ELTAVIA_TAB never gets a value.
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
 * Creative Tab registration.
 */
public class EltaViaCreativeTab {

    /**
     * Nothing in this register reaches the game until it is attached to the mod event bus. Every
     * entry lives under the eltavia namespace.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "eltavia");

    /**
     * The tab's id is eltavia:eltavia_tab. The icon and the item list are suppliers, so the
     * block and item .get() calls run only when the tab is built, after registration.
     */
    public static final RegistryObject<CreativeModeTab> ELTAVIA_TAB =
            CREATIVE_TABS.register("eltavia_tab", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.eltavia"))
                    .m_257737_(() -> new ItemStack(EltaViaBlocks.SHIP_CORE.get()))
                    .m_257501_((params, output) -> {
                        // Hull materials
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM.get());
                        // The slab and stairs variants follow the full hullfoam block, so the
                        // three shapes of one material sit next to each other in the tab.
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM_SLAB.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULLFOAM_STAIRS.get());

                        // Core blocks
                        output.m_246326_(EltaViaBlocks.SHIP_CORE.get());
                        // The navigation core goes right after the ship core, so both core blocks
                        // stay together before the tiered hull.
                        output.m_246326_(EltaViaBlocks.SHIP_NAV_CORE.get());

                        // All 4 tiers in order: T1 → T2 → T3 → T4
                        for (Block block : new Block[]{
                                // Hull blocks (full, slab, stairs)
                                EltaViaBlocks.SHIP_HULL_T1.get(),
                                EltaViaBlocks.SHIP_HULL_SLAB_T1.get(),
                                EltaViaBlocks.SHIP_HULL_STAIRS_T1.get(),
                                EltaViaBlocks.SHIP_HULL_T2.get(),
                                EltaViaBlocks.SHIP_HULL_SLAB_T2.get(),
                                EltaViaBlocks.SHIP_HULL_STAIRS_T2.get(),
                                EltaViaBlocks.SHIP_HULL_T3.get(),
                                EltaViaBlocks.SHIP_HULL_SLAB_T3.get(),
                                EltaViaBlocks.SHIP_HULL_STAIRS_T3.get(),
                                EltaViaBlocks.SHIP_HULL_T4.get(),
                                EltaViaBlocks.SHIP_HULL_SLAB_T4.get(),
                                EltaViaBlocks.SHIP_HULL_STAIRS_T4.get()
                        }) {
                            // Adds the twelve array entries in array order: full, slab and stairs
                            // of T1, then the same three for T2, T3 and T4. A new tier or shape
                            // must be placed in the array at the position it should take in the
                            // tab.
                            output.m_246326_(block);
                        }

                        // Glass blocks
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T1.get());
                        // Each tiered family below is written out as four lines from T1 to T4
                        // rather than looped. Keep that ascending order when adding a tier so
                        // every family lines up the same way.
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GLASS_T4.get());

                        // Airlock doors
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_T4.get());

                        // Airlock trapdoors, fences, bars, ladder & gratings
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get());
                        // Trapdoors, fences, bars and gratings each take four tier lines. The
                        // untiered ladder sits as a single entry between bars and gratings.
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T4.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_FENCE_T4.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_HULL_BARS_T4.get());
                        // The ladder has no tier variants, so it is the only single entry in this
                        // group.
                        output.m_246326_(EltaViaBlocks.SHIP_LADDER.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_GRATING_T4.get());

                        // Doors
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_DOOR_T4.get());
                        // Chest hatches and cargo airlocks follow the doors in the same T1-to-T4
                        // pattern, so the door-like blocks form one run in the tab.
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CHEST_HATCH_T4.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T1.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_CARGO_AIRLOCK_T4.get());

                        // Medical bed
                        output.m_246326_(EltaViaBlocks.MEDICAL_STATION_BED.get());

                        // Propulsion & atmosphere
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T1.get());
                        // Thrusters T2 to T4 follow T1. The dehumidifier after them is a single
                        // untiered entry.
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T2.get());
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T3.get());
                        output.m_246326_(EltaViaBlocks.SHIP_THRUSTER_T4.get());
                        // The dehumidifier closes the propulsion and atmosphere run before the
                        // utility blocks.
                        output.m_246326_(EltaViaBlocks.DEHUMIDIFIER.get());

                        // Utility blocks
                        output.m_246326_(EltaViaBlocks.SHIP_MINING_LASER.get());
                        output.m_246326_(EltaViaBlocks.SHIP_SALVAGE_LASER.get());
                        output.m_246326_(EltaViaBlocks.SHIP_COMPUTATION_RECEIVER.get());
                        // The laser targeter comes from EltaViaItems rather than EltaViaBlocks,
                        // yet it is passed to the same add call as the blocks.
                        output.m_246326_(EltaViaItems.SHIP_LASER_TARGETER.get());
                        // Large Oxygen Distributor (GT machine item — only if GT loaded)
                        if (EltaViaMod.GTCEU_LOADED && EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR != null) {
                            // The loaded flag is tested first so that EltaViaMachines is not
                            // touched at all when GTCEu is absent. The null check also skips the
                            // entry when the field was never set. The machine is added as a
                            // ready-made stack.
                            output.m_246342_(EltaViaMachines.LARGE_OXYGEN_DISTRIBUTOR.asStack());
                        }
                        // The casing is added without any check, so it shows in the tab even when
                        // GTCEu is absent and its controller machine is not.
                        output.m_246326_(EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING.get());
                        // Large Gravity Normalizer (GT machine item — only if GT loaded)
                        if (EltaViaMod.GTCEU_LOADED && EltaViaMachines.LARGE_GRAVITY_NORMALIZER != null) {
                            // Same guard as the oxygen distributor: the loaded flag first, then
                            // the null check, then the machine added as a stack.
                            output.m_246342_(EltaViaMachines.LARGE_GRAVITY_NORMALIZER.asStack());
                        }
                        // Like the oxygen casing, this casing is added unconditionally.
                        output.m_246326_(EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING.get());
                        // Auto Oxygen Refueling upgrade (Sophisticated Backpacks)
                        if (EltaViaMod.SB_LOADED && SophisticatedBackpacksIntegration.AUTO_OXYGEN_REFUELING_UPGRADE != null) {
                            // Short-circuit evaluation leaves the upgrade field unread when
                            // SB_LOADED is false. Unlike the GT machines, the upgrade is a holder
                            // resolved with .get() and added through the plain item call, not as a
                            // stack.
                            output.m_246326_(SophisticatedBackpacksIntegration.AUTO_OXYGEN_REFUELING_UPGRADE.get());
                        }

                        // Weapons Core
                        output.m_246326_(EltaViaBlocks.WEAPONS_CORE.get());

                        // Turret blocks
                        output.m_246326_(EltaViaBlocks.LASER_TURRET.get());
                        // The five turret types have no tiers, so each gets one entry after the
                        // weapons core.
                        output.m_246326_(EltaViaBlocks.BALLISTIC_TURRET.get());
                        output.m_246326_(EltaViaBlocks.MISSILE_LAUNCHER.get());
                        output.m_246326_(EltaViaBlocks.PDC_TURRET.get());
                        output.m_246326_(EltaViaBlocks.EMP_TURRET.get());
                        // Ammo items
                        output.m_246326_(EltaViaItems.BALLISTIC_ROUND.get());
                        // The three ammo items follow the turrets that use them, then the weapon
                        // targeter and the repair welder.
                        output.m_246326_(EltaViaItems.MISSILE_ROUND.get());
                        output.m_246326_(EltaViaItems.EMP_ROUND.get());
                        // Weapon targeter
                        output.m_246326_(EltaViaItems.SHIP_WEAPON_TARGETER.get());
                        // Repair welder
                        output.m_246326_(EltaViaItems.SHIP_REPAIR_WELDER.get());

                        // Ship Trading Machine
                        output.m_246326_(EltaViaBlocks.TRADING_MACHINE.get());

                        // AE2 Bank Interface
                        output.m_246326_(EltaViaBlocks.AE2_BANK_INTERFACE.get());
                    })
                    .m_257652_()
            );
}
