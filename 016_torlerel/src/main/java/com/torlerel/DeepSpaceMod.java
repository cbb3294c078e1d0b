/*
 * Entry point that wires the mod into Forge's two event buses. The constructor attaches every
 * deferred register and setup listener to the mod bus, then registers handler objects on the Forge
 * bus, including this instance, for server ticks, tag updates, reload listeners and commands.
 * Common setup queues network, registry and optional-mod work, loads runtime structures and logs
 * the resulting counts. Client setup binds screens to menu types. The three static flags stay
 * false until the queued common-setup work has run, so code that reads them earlier sees every
 * optional mod as absent.
 */
package com.torlerel;

import com.torlerel.blocks.BreederReactorMenu;
import com.torlerel.blocks.BreederReactorScreen;
import com.torlerel.blocks.ShipScannerMenu;
import com.torlerel.blocks.ShipScannerScreen;
import com.torlerel.compat.EltaViaCompat;
import com.torlerel.dimension.DSCodecs;
import com.torlerel.init.DSBlocks;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import com.torlerel.init.DSMenuTypes;
import com.torlerel.loot.DSLootModifiers;
import com.torlerel.network.DSNetwork;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.registry.PlanetRegistry;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.structures.StructureRadiusMapImpl;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deep Space — main mod entry point.
 */
@Mod("deepspace")
public class DeepSpaceMod {

    public static final String MODID  = "deepspace";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /** True if CC: Tweaked is present. Resolved in commonSetup. */
    public static boolean CC_TWEAKED_LOADED = false;

    /** True if EltaVia is present. Resolved in commonSetup. */
    public static boolean ELTAVIA_LOADED = false;

    /** True if Ender IO is present. Resolved in commonSetup. */
    public static boolean ENDERIO_LOADED = false;

    /**
     * The deferred registers are attached during construction so their entries exist when the mod
     * bus later fires the registry events.
     */
    public DeepSpaceMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        DSBlocks.BLOCKS.register(modEventBus);
        DSBlocks.BLOCK_ENTITIES.register(modEventBus);
        DSItems.ITEMS.register(modEventBus);
        DSMenuTypes.MENU_TYPES.register(modEventBus);
        DSEntities.ENTITY_TYPES.register(modEventBus);
        DSLootModifiers.MODIFIERS.register(modEventBus);
        DSCodecs.register(modEventBus);

        // These method references are bound to this instance and receive mod-bus lifecycle events,
        // not Forge-bus game events.
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        modEventBus.addListener(this::addCreativeTabItems);

        // Each object registered here receives events through its @SubscribeEvent instance
        // methods; MigrationManager is registered as its shared INSTANCE rather than a new object.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        forgeBus.register(new com.torlerel.events.OverworldBlocker());
        forgeBus.register(new com.torlerel.deathless.DeathlessDeathHandler());
        forgeBus.register(new com.torlerel.deathless.DeathlessRespawnScheduler());
        forgeBus.register(new com.torlerel.deathless.TraderDeathlessEnforcer());
        forgeBus.register(new com.torlerel.events.VacuumFluidHandler());
        forgeBus.register(new com.torlerel.events.SpawnEggHandler());
        forgeBus.register(new com.torlerel.crash.CrashedShipPlacer());
        forgeBus.register(new com.torlerel.compat.AdAstraCompat());
        forgeBus.register(new com.torlerel.compat.SpaceSuitBatterySystem());
        forgeBus.register(com.torlerel.entity.MigrationManager.INSTANCE);
        forgeBus.register(new com.torlerel.entity.WhaleNaturalSpawnSystem());
        forgeBus.register(new com.torlerel.entity.navigation.MobNavigationPatcher());
        forgeBus.register(new com.torlerel.entity.FactionGoalInjector());
        forgeBus.register(new com.torlerel.compat.kubejs.LargeBreederReactorEnergyTracker());
        forgeBus.register(new com.torlerel.compat.enderio.EnderIOConduitSanitizer());
        forgeBus.register(new com.torlerel.commands.ExportShipCommand());
        forgeBus.register(new com.torlerel.commands.ImportShipCommand());
        forgeBus.register(new com.torlerel.commands.ScheduleContextCommand());
        forgeBus.register(new com.torlerel.scheduler.ScheduleContextManager());
        forgeBus.register(new com.torlerel.commands.SpaceWhaleCommand());
        forgeBus.register(new com.torlerel.commands.ExpandWandCommand());
        forgeBus.register(new com.torlerel.events.CommandLoginGuard());
        // Registering this instance enables the @SubscribeEvent handlers below. The setup methods
        // carry no annotation, so they run only through the mod-bus listeners above.
        forgeBus.register(this);
    }

    /**
     * enqueueWork defers the lambda so it runs later on the main thread after the parallel setup
     * phase, not on the setup worker.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            DSNetwork.register();

            AsteroidRegistry.load();
            PlanetRegistry.init();
            com.torlerel.compat.AdAstraCompat.register();
            
            // The flags are written only inside this queued work.
            CC_TWEAKED_LOADED = ModList.get().isLoaded("computercraft");
            ELTAVIA_LOADED = ModList.get().isLoaded("eltavia");
            ENDERIO_LOADED   = ModList.get().isLoaded("enderio");

            // Compat initialisation runs only when the matching mod is reported loaded, while the
            // space-suit battery system below is registered unconditionally.
            if (CC_TWEAKED_LOADED) {
                com.torlerel.compat.cctweaked.DSCCTweakedCompat.init();
            }
            com.torlerel.compat.SpaceSuitBatterySystem.register();

            if (ELTAVIA_LOADED) {
                EltaViaCompat.register();
            }

            // Load runtime-defined structures.
            DeepSpaceStructureRegistry.getInstance().loadRuntimeStructures();

            // The counts are read after every load step above, so the line reports the state that
            // setup actually produced.
            LOGGER.info("[DeepSpace] Ready -- {} asteroids, {} zones, {} planet types, {} structures in pool.",
                    AsteroidRegistry.asteroidCount(), AsteroidRegistry.zoneCount(),
                    PlanetRegistry.count(),
                    DeepSpaceStructureRegistry.getInstance().getPool().size());
        });
    }

    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Items are added when the tab key is the f_256750_ tab or when the key's id string is
        // exactly "deepspace:main"; every other tab is left unchanged. Items appear in the order
        // they are added below.
        if (event.getTabKey() == CreativeModeTabs.f_256750_
                || event.getTabKey().m_135782_().toString().equals("deepspace:main")) {
            // Blocks
            event.m_246326_(DSItems.BREEDER_REACTOR_ITEM.get());
            // Loot materials
            event.m_246326_(DSItems.EXOTIC_ICE_ITEM.get());
            event.m_246326_(DSItems.TAR_SHELL_ITEM.get());
            event.m_246326_(DSItems.ALIEN_STONE_ITEM.get());
            event.m_246326_(DSItems.FOSSIL_ITEM.get());
            // Functional items
            event.m_246326_(DSItems.SHIP_SCANNER_ITEM.get());
            event.m_246326_(DSItems.SPACE_WHALE_MEAT.get());
            event.m_246326_(DSItems.SPACE_WHALE_STEAK.get());
            event.m_246326_(DSItems.SPACE_WHALE_SADDLE.get());
            event.m_246326_(DSItems.ABNORMALITY_SCANNER.get());
        }
    }

    /**
     * Each menu type is bound to a factory that builds its screen; the casts hold only while each
     * menu type creates the menu class its factory expects.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            MenuScreens.m_96206_(
                    DSMenuTypes.BREEDER_REACTOR_MENU.get(),
                    (menu, inv, title) -> new BreederReactorScreen((BreederReactorMenu) menu, inv, title));
            MenuScreens.m_96206_(
                    DSMenuTypes.SHIP_SCANNER_MENU.get(),
                    (menu, inv, title) -> new ShipScannerScreen((ShipScannerMenu) menu, inv, title));
            LOGGER.debug("[DeepSpace] Registered BreederReactorScreen and ShipScannerScreen.");
        });
    }

    /**
     * ServerTickEvent fires at both START and END of each server tick; filtering to END runs mob
     * validation once per tick.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Only Exception is caught, so an Error still propagates out of the tick handler.
        try {
            // The level is looked up by DEEP_SPACE_KEY; when no level is returned, validation is
            // skipped for this tick.
            ServerLevel dsLevel = event.getServer().m_129880_(com.torlerel.DSConstants.DEEP_SPACE_KEY);
            if (dsLevel != null) {
                StructureRadiusMapImpl.INSTANCE.tickMobValidation(dsLevel);
            }
        } catch (Exception e) {
            // Failures here are logged; the next tick tries again.
            LOGGER.error("[DeepSpace] Mob validation failed in the Deep Space level.", e);
        }
    }

    /**
     * The resolver is rebuilt from the registry access carried by the event each time it fires,
     * such as after a datapack reload.
     */
    @SubscribeEvent
    public void onTagsUpdated(net.minecraftforge.event.TagsUpdatedEvent event) {
        // Rebuild the ore resolver from the updated tags.
        com.torlerel.worldgen.ore.ForgeOreResolver.build(event.getRegistryAccess());
    }

    /**
     * The structure registry singleton is added as a reload listener each time the event fires;
     * commonSetup uses the same instance for its runtime load.
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(DeepSpaceStructureRegistry.getInstance());
        LOGGER.info("[DeepSpace] Registered DeepSpaceStructureRegistry as reload listener.");
    }

    /**
     * The structure command tree is registered on the dispatcher passed in each time the event
     * fires.
     */
    @SubscribeEvent
    public void onRegisterCommands(net.minecraftforge.event.RegisterCommandsEvent event) {
        com.torlerel.commands.StructureCommand.register(event.getDispatcher());
    }

}
