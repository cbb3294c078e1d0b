/*
 * Wires the mod's client-only presentation during Forge mod-bus events, and the class is loaded
 * only on the client side. Client setup pairs each mod menu type with a factory that builds its
 * screen from the menu, player inventory and title. It then puts the bar, grating and ladder
 * blocks on one shared render layer. A separate colour event installs a single tint function for
 * the hull family and the computation receiver, which reads the colour held by each block's
 * ShipHullColorBlockEntity. The item colour event is subscribed but adds nothing.
 */
package com.eltavia;

import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.gui.AE2BankInterfaceMenu;
import com.eltavia.gui.AE2BankInterfaceScreen;
import com.eltavia.gui.DehumidifierMenu;
import com.eltavia.gui.DehumidifierScreen;
import com.eltavia.gui.LaserTurretMenu;
import com.eltavia.gui.LaserTurretScreen;
import com.eltavia.gui.ShipCoreMenu;
import com.eltavia.gui.ShipCoreScreen;
import com.eltavia.gui.ShipLaserMenu;
import com.eltavia.gui.ShipLaserScreen;
import com.eltavia.gui.ThrusterFluidMenu;
import com.eltavia.gui.ThrusterFluidScreen;
import com.eltavia.gui.ThrusterUraniumMenu;
import com.eltavia.gui.ThrusterUraniumScreen;
import com.eltavia.gui.TradingMachineMenu;
import com.eltavia.gui.TradingMachineScreen;
import com.eltavia.gui.TurretAmmoMenu;
import com.eltavia.gui.TurretAmmoScreen;
import com.eltavia.gui.WeaponsCoreMenu;
import com.eltavia.gui.WeaponsCoreScreen;
import com.eltavia.registry.EltaViaBlocks;
import com.eltavia.registry.EltaViaMenuTypes;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only setup performed during FMLClientSetupEvent.
 * Registers all MenuScreens bindings, render layers and block colour handlers.
 */
@Mod.EventBusSubscriber(modid = "eltavia",
                        bus   = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public class ClientSetup {

    /**
     * Runs once per client launch. Every value from EltaViaMenuTypes and EltaViaBlocks is resolved
     * with get() inside the queued task, so those registries must already be filled when it runs.
     * A new menu needs both its type there and a pairing here.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread instead of the parallel mod-loading
        // worker, because MenuScreens and ItemBlockRenderTypes keep shared static tables.
        event.enqueueWork(() -> {

            // ── Ship Core screen ───────────────────────────────────────────
            MenuScreens.<ShipCoreMenu, ShipCoreScreen>m_96206_(
                    EltaViaMenuTypes.SHIP_CORE_MENU.get(),
                    (menu, inventory, title) -> new ShipCoreScreen(menu, inventory, title));

            // ── Thruster Fluid screen ──────────────────────────────────────
            MenuScreens.<ThrusterFluidMenu, ThrusterFluidScreen>m_96206_(
                    EltaViaMenuTypes.THRUSTER_FLUID_MENU.get(),
                    (menu, inventory, title) -> new ThrusterFluidScreen(menu, inventory, title));

            // ── Thruster Uranium screen ────────────────────────────────────
            MenuScreens.<ThrusterUraniumMenu, ThrusterUraniumScreen>m_96206_(
                    EltaViaMenuTypes.THRUSTER_URANIUM_MENU.get(),
                    (menu, inventory, title) -> new ThrusterUraniumScreen(menu, inventory, title));

            // ── Dehumidifier screen ────────────────────────────────────────
            MenuScreens.<DehumidifierMenu, DehumidifierScreen>m_96206_(
                    EltaViaMenuTypes.DEHUMIDIFIER_MENU.get(),
                    (menu, inventory, title) -> new DehumidifierScreen(menu, inventory, title));

            // ── Ship Laser screen ──────────────────────────────────────────
            MenuScreens.<ShipLaserMenu, ShipLaserScreen>m_96206_(
                    EltaViaMenuTypes.SHIP_LASER_MENU.get(),
                    (menu, inventory, title) -> new ShipLaserScreen(menu, inventory, title));

            // ── Turret Ammo screen ─────────────────────────────────────────
            MenuScreens.<TurretAmmoMenu, TurretAmmoScreen>m_96206_(
                    EltaViaMenuTypes.TURRET_AMMO_MENU.get(),
                    (menu, inventory, title) -> new TurretAmmoScreen(menu, inventory, title));

            // ── Weapons Core screen ────────────────────────────────────────
            MenuScreens.<WeaponsCoreMenu, WeaponsCoreScreen>m_96206_(
                    EltaViaMenuTypes.WEAPONS_CORE_MENU.get(),
                    (menu, inventory, title) -> new WeaponsCoreScreen(menu, inventory, title));

            // ── Laser Turret screen ────────────────────────────────────────
            MenuScreens.<LaserTurretMenu, LaserTurretScreen>m_96206_(
                    EltaViaMenuTypes.LASER_TURRET_MENU.get(),
                    (menu, inventory, title) -> new LaserTurretScreen(menu, inventory, title));

            // ── Trading Machine screen ─────────────────────────────────────
            MenuScreens.<TradingMachineMenu, TradingMachineScreen>m_96206_(
                    EltaViaMenuTypes.TRADING_MACHINE_MENU.get(),
                    (menu, inventory, title) -> new TradingMachineScreen(menu, inventory, title));

            // ── AE2 Bank Interface screen ──────────────────────────────────
            MenuScreens.<AE2BankInterfaceMenu, AE2BankInterfaceScreen>m_96206_(
                    EltaViaMenuTypes.AE2_BANK_INTERFACE_MENU.get(),
                    (menu, inventory, title) -> new AE2BankInterfaceScreen(menu, inventory, title));

            // Printed only after all ten pairings above return, so seeing it in the log confirms
            // that stage completed.
            EltaViaMod.LOGGER.info("[EltaVia] Client screens registered.");

            // ── Transparent render layer — CUTOUT for alpha-transparent blocks ────
            RenderType cutout = RenderType.m_110463_();
            // The layer is fetched once and reused for all nine blocks. The four bar blocks set
            // here also appear in the hull tint list below, so they are both layered and tinted.
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T1.get(),    cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T2.get(),    cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T3.get(),    cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T4.get(),    cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T1.get(),      cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T2.get(),      cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T3.get(),      cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T4.get(),      cutout);
            // The ladder gets the layer but not the hull tint.
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_LADDER.get(),          cutout);
            EltaViaMod.LOGGER.info("[EltaVia] Transparent render layers registered.");
        });
    }

    // ── Block colour provider ────────────────────────────────────────────────
    //
    // Tints hull blocks with the colour stored in their block entity;
    // white when there is no world context or no colour set.

    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // The lambda ignores state and tintIndex, so every tinted face of a registered block gets
        // the same colour. The result is always an RGB value in 0x000000..0xFFFFFF with no alpha
        // byte.
        BlockColor hullColor = (state, level, pos, tintIndex) -> {
            // level and pos are null when a colour is asked for without a placed block, so white
            // is returned before touching the world.
            if (level == null || pos == null) {
                return 0xFFFFFF;  // no world context
            }
            // Looks up the block entity at pos. A different type, or none at all, falls through to
            // white below.
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ShipHullColorBlockEntity hullBe) {
                int c = hullBe.getColor();
                // A stored -1 means no colour set and gives white. Any other value keeps only its
                // low 24 bits, so 0x80FF0000 becomes 0xFF0000 and the high byte never reaches the
                // renderer.
                return (c == -1) ? 0xFFFFFF : (c & 0xFFFFFF);
            }
            return 0xFFFFFF;  // BE not yet loaded or not present
        };

        // All 21 blocks share this one handler. A block added to the list only shows a tint if it
        // carries a ShipHullColorBlockEntity, since any other block entity gives white.
        event.register(hullColor,
                // Hull solid blocks
                EltaViaBlocks.SHIP_HULL_T1.get(),
                EltaViaBlocks.SHIP_HULL_T2.get(),
                EltaViaBlocks.SHIP_HULL_T3.get(),
                EltaViaBlocks.SHIP_HULL_T4.get(),
                // Hull slabs
                EltaViaBlocks.SHIP_HULL_SLAB_T1.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T2.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T3.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T4.get(),
                // Hull stairs
                EltaViaBlocks.SHIP_HULL_STAIRS_T1.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T2.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T3.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T4.get(),
                // Hull fences
                EltaViaBlocks.SHIP_HULL_FENCE_T1.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T2.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T3.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T4.get(),
                // Hull bars
                EltaViaBlocks.SHIP_HULL_BARS_T1.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T2.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T3.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T4.get(),
                // Computation Receiver also needs the hull tint
                EltaViaBlocks.SHIP_COMPUTATION_RECEIVER.get()
        );

        EltaViaMod.LOGGER.info("[EltaVia] Hull block colour handlers registered.");
    }

    /**
     * Subscribed to the item colour event but registers nothing, so the items of the tinted hull
     * blocks are not coloured by this class.
     */
    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
    }
}
