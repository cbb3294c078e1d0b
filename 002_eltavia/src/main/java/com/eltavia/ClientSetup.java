/*
 * Sets up the client side of the mod once the client starts. It binds each menu type to the screen
 * that draws it and puts the see-through hull, grating and ladder blocks on the cutout render
 * layer. It also installs one shared tint handler that colours hull-family blocks from the colour
 * stored in their block entity. Forge finds and calls these static handlers through the class
 * annotation, on the mod event bus and only on the physical client. The screen and render-layer
 * work waits for client setup. The colour handler runs whenever Forge fires the block colour
 * registration event.
 */
package com.eltavia;

import com.eltavia.blockentity.ShipHullColorBlockEntity;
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

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Bus.MOD routes lifecycle and colour-registration events here, and Dist.CLIENT keeps this class,
 * and the screen classes it references, from being loaded on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = EltaViaMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread instead of the parallel setup worker. The
        // registrations below touch shared client tables, so they must not run concurrently with
        // other mods' setup.
        event.enqueueWork(() -> {
            // Register all custom menu screens
            MenuScreens.<ShipCoreMenu, ShipCoreScreen>m_96206_(
                    EltaViaMenuTypes.SHIP_CORE_MENU.get(),
                    (menu, inv, title) -> new ShipCoreScreen(menu, inv, title)
            );
            // Each call pairs a registered menu type with a lambda that builds the matching screen
            // from the menu, the player inventory and the title. Calling .get() on the registry
            // object requires menu type registration to have finished, which is true by client
            // setup.
            MenuScreens.<ThrusterFluidMenu, ThrusterFluidScreen>m_96206_(
                    EltaViaMenuTypes.THRUSTER_FLUID_MENU.get(),
                    (menu, inv, title) -> new ThrusterFluidScreen(menu, inv, title)
            );
            MenuScreens.<ThrusterUraniumMenu, ThrusterUraniumScreen>m_96206_(
                    EltaViaMenuTypes.THRUSTER_URANIUM_MENU.get(),
                    (menu, inv, title) -> new ThrusterUraniumScreen(menu, inv, title)
            );
            MenuScreens.<DehumidifierMenu, DehumidifierScreen>m_96206_(
                    EltaViaMenuTypes.DEHUMIDIFIER_MENU.get(),
                    (menu, inv, title) -> new DehumidifierScreen(menu, inv, title)
            );

            // Ship Laser
            MenuScreens.<ShipLaserMenu, ShipLaserScreen>m_96206_(
                    EltaViaMenuTypes.SHIP_LASER_MENU.get(),
                    (menu, inv, title) -> new ShipLaserScreen(menu, inv, title)
            );

            // Turret Ammo
            MenuScreens.<TurretAmmoMenu, TurretAmmoScreen>m_96206_(
                    EltaViaMenuTypes.TURRET_AMMO_MENU.get(),
                    (menu, inv, title) -> new TurretAmmoScreen(menu, inv, title)
            );

            // Weapons Core
            MenuScreens.<WeaponsCoreMenu, WeaponsCoreScreen>m_96206_(
                    EltaViaMenuTypes.WEAPONS_CORE_MENU.get(),
                    (menu, inv, title) -> new WeaponsCoreScreen(menu, inv, title)
            );

            // Laser Turret
            MenuScreens.<LaserTurretMenu, LaserTurretScreen>m_96206_(
                    EltaViaMenuTypes.LASER_TURRET_MENU.get(),
                    (menu, inv, title) -> new LaserTurretScreen(menu, inv, title)
            );

            // Trading Machine
            MenuScreens.<TradingMachineMenu, TradingMachineScreen>m_96206_(
                    EltaViaMenuTypes.TRADING_MACHINE_MENU.get(),
                    (menu, inv, title) -> new TradingMachineScreen(menu, inv, title)
            );

            // Logged only after all nine menu/screen pairs above are bound, so its presence in the
            // log means none of those calls threw.
            EltaViaMod.LOGGER.info("[EltaVia] Client screens registered.");

            // Register the cutout render layer for blocks with transparent textures.
            net.minecraft.client.renderer.RenderType cutout = net.minecraft.client.renderer.RenderType.m_110463_();
            // These nine blocks, the bars, gratings and ladder, get the cutout layer so fully
            // transparent texels are discarded. On the default solid layer those texels would be
            // drawn opaque.
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T1.get(),    cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T2.get(),   cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T3.get(),   cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_HULL_BARS_T4.get(),   cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T1.get(),     cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T2.get(),     cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T3.get(),     cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_GRATING_T4.get(),     cutout);
            ItemBlockRenderTypes.setRenderLayer(EltaViaBlocks.SHIP_LADDER.get(),          cutout);
            EltaViaMod.LOGGER.info("[EltaVia] Transparent render layers registered.");
        });
    }

    /**
     * Register a single BlockColor tint handler for all color-tintable ship blocks.
     *
     * The handler reads the ShipHullColorBlockEntity at render time:
     *   - If its color is not -1, return that color as RGB (alpha bits dropped).
     *   - If -1 or no block entity is present, return 0xFFFFFF (no visible tint).
     */
    @SubscribeEvent
    public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
        // One handler is shared by every block passed to event.register below. It ignores state
        // and tintIndex, so every tint index of a block gets the same colour.
        net.minecraft.client.color.block.BlockColor hullColor =
                (state, level, pos, tintIndex) -> {
                    // level and pos can be null when the block is rendered without a world
                    // position. White is returned then, because a 0xFFFFFF tint multiplies the
                    // texture by one and leaves it unchanged.
                    if (level == null || pos == null) return 0xFFFFFF;
                    net.minecraft.world.level.block.entity.BlockEntity be = level.m_7702_(pos);
                    // Any registered block whose block entity at pos is not a
                    // ShipHullColorBlockEntity, or that has none, falls through to the white
                    // return below.
                    if (be instanceof ShipHullColorBlockEntity cbe) {
                        int c = cbe.getColor();
                        // The mask strips the top byte. For example, a stored 0xFF3366CC becomes
                        // 0x3366CC, while the -1 sentinel yields plain white.
                        return c == -1 ? 0xFFFFFF : (c & 0x00FFFFFF);
                    }
                    return 0xFFFFFF;
                };
        // Registers the handler for 21 blocks: four tiers each of hull, slab, stairs, fence and
        // bars, plus the computation receiver. The bars blocks are therefore both cutout-rendered
        // and tinted.
        event.register(hullColor,
                EltaViaBlocks.SHIP_HULL_T1.get(),
                EltaViaBlocks.SHIP_HULL_T2.get(),
                EltaViaBlocks.SHIP_HULL_T3.get(),
                EltaViaBlocks.SHIP_HULL_T4.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T1.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T2.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T3.get(),
                EltaViaBlocks.SHIP_HULL_SLAB_T4.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T1.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T2.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T3.get(),
                EltaViaBlocks.SHIP_HULL_STAIRS_T4.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T1.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T2.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T3.get(),
                EltaViaBlocks.SHIP_HULL_FENCE_T4.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T1.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T2.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T3.get(),
                EltaViaBlocks.SHIP_HULL_BARS_T4.get(),
                EltaViaBlocks.SHIP_COMPUTATION_RECEIVER.get()
        );
        EltaViaMod.LOGGER.info("[EltaVia] Hull block colour handlers registered.");
    }

    /**
     * Subscribed but registers nothing, so the block handler above affects placed blocks only, not
     * their item forms.
     */
    @SubscribeEvent
    public static void onRegisterItemColors(RegisterColorHandlersEvent.Item event) {
        // No item colour handlers are registered.
    }
}
