/*
 * Wires the mod together when the mod loader constructs it. The constructor attaches the deferred
 * registers and codecs to the mod bus, adds three lifecycle listeners there, and registers handler
 * and command instances on the game-wide Forge bus. Common setup then brings up networking, the
 * asteroid, planet and structure registries, and optional compat layers in a fixed order, ending
 * with a log of the loaded counts. Client setup binds the two menu types to their screens. The
 * annotated methods on this instance handle per-tick mob validation in the deep space dimension,
 * ore tag resolution, data reload and command registration.
 */
package com.torlerel;

import com.torlerel.blocks.BreederReactorMenu;
import com.torlerel.blocks.BreederReactorScreen;
import com.torlerel.blocks.ShipScannerMenu;
import com.torlerel.blocks.ShipScannerScreen;
import com.torlerel.commands.ExpandWandCommand;
import com.torlerel.commands.ExportShipCommand;
import com.torlerel.commands.ImportShipCommand;
import com.torlerel.commands.ScheduleContextCommand;
import com.torlerel.commands.SpaceWhaleCommand;
import com.torlerel.commands.StructureCommand;
import com.torlerel.compat.AdAstraCompat;
import com.torlerel.compat.SpaceSuitBatterySystem;
import com.torlerel.compat.EltaViaCompat;
import com.torlerel.compat.cctweaked.DSCCTweakedCompat;
import com.torlerel.compat.enderio.EnderIOConduitSanitizer;
import com.torlerel.compat.kubejs.LargeBreederReactorEnergyTracker;
import com.torlerel.crash.CrashedShipPlacer;
import com.torlerel.deathless.DeathlessDeathHandler;
import com.torlerel.deathless.DeathlessRespawnScheduler;
import com.torlerel.dimension.DSCodecs;
import com.torlerel.entity.FactionGoalInjector;
import com.torlerel.entity.MigrationManager;
import com.torlerel.entity.WhaleNaturalSpawnSystem;
import com.torlerel.entity.navigation.MobNavigationPatcher;
import com.torlerel.events.CommandLoginGuard;
import com.torlerel.events.OverworldBlocker;
import com.torlerel.events.SpawnEggHandler;
import com.torlerel.events.VacuumFluidHandler;
import com.torlerel.init.DSBlocks;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import com.torlerel.init.DSMenuTypes;
import com.torlerel.network.DSNetwork;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.registry.PlanetRegistry;
import com.torlerel.scheduler.ScheduleContextManager;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.torlerel.worldgen.ore.ForgeOreResolver;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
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

@Mod("deepspace")
public class DeepSpaceMod {
    public static final String MODID = "deepspace";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Mutable flags that stay false until the queued common setup work runs, so code reading them
     * earlier sees false even when the mod is installed.
     */
    public static boolean CC_TWEAKED_LOADED = false;
    public static boolean ELTAVIA_LOADED  = false;
    public static boolean ENDERIO_LOADED    = false;

    public DeepSpaceMod() {
        // The deferred registers have to be attached here in the constructor, before the registry
        // events they wait for are fired on this bus.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        DSBlocks.BLOCKS.register(modBus);
        DSBlocks.BLOCK_ENTITIES.register(modBus);
        DSItems.ITEMS.register(modBus);
        DSMenuTypes.MENU_TYPES.register(modBus);
        DSEntities.ENTITY_TYPES.register(modBus);
        DSCodecs.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::addCreativeTabItems);

        // register(instance) binds each non-static @SubscribeEvent method of the object, so every
        // handler below gets its own instance, except MigrationManager, which shares its
        // singleton.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        forgeBus.register(new OverworldBlocker());
        forgeBus.register(new DeathlessDeathHandler());
        forgeBus.register(new DeathlessRespawnScheduler());
        forgeBus.register(new VacuumFluidHandler());
        forgeBus.register(new SpawnEggHandler());
        forgeBus.register(new CrashedShipPlacer());
        forgeBus.register(new AdAstraCompat());
        forgeBus.register(new SpaceSuitBatterySystem());
        forgeBus.register(MigrationManager.INSTANCE);
        forgeBus.register(new WhaleNaturalSpawnSystem());
        forgeBus.register(new MobNavigationPatcher());
        forgeBus.register(new FactionGoalInjector());
        forgeBus.register(new LargeBreederReactorEnergyTracker());
        forgeBus.register(new EnderIOConduitSanitizer());

        // These command classes go on the bus like the other handlers, while StructureCommand is
        // added directly in onRegisterCommands.
        forgeBus.register(new ExportShipCommand());
        forgeBus.register(new ImportShipCommand());
        forgeBus.register(new ScheduleContextCommand());
        forgeBus.register(new ScheduleContextManager());
        forgeBus.register(new SpaceWhaleCommand());
        forgeBus.register(new ExpandWandCommand());
        forgeBus.register(new CommandLoginGuard());
        // Binds this object's four @SubscribeEvent methods: tick, tags, reload listeners and
        // commands.
        forgeBus.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the block to the main thread once parallel setup is done, so the
        // registry loads and compat hooks do not run concurrently with other mods.
        event.enqueueWork(() -> {
            DSNetwork.register();

            // The registries have to load before the closing log line, which reads their counts.
            AsteroidRegistry.load();
            PlanetRegistry.init();
            AdAstraCompat.register();

            // Each flag is assigned before the call it guards. CC: Tweaked and EltaVia init only
            // run when their mod is present, but the space suit battery system registers either
            // way.
            CC_TWEAKED_LOADED = ModList.get().isLoaded("computercraft");
            ELTAVIA_LOADED  = ModList.get().isLoaded("eltavia");
            ENDERIO_LOADED    = ModList.get().isLoaded("enderio");

            if (CC_TWEAKED_LOADED) DSCCTweakedCompat.init();
            SpaceSuitBatterySystem.register();
            if (ELTAVIA_LOADED) EltaViaCompat.register();

            // The same singleton is also added as a reload listener in onAddReloadListeners, so it
            // is loaded here and fed again by later data reloads.
            DeepSpaceStructureRegistry.getInstance().loadRuntimeStructures();

            LOGGER.info("[DeepSpace] Ready -- {} asteroids, {} zones, {} planet types, {} structures in pool.",
                    AsteroidRegistry.asteroidCount(),
                    AsteroidRegistry.zoneCount(),
                    PlanetRegistry.count(),
                    DeepSpaceStructureRegistry.getInstance().getPool().size());
        });
    }

    private void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // Accepts either a vanilla tab, matched by key identity, or this mod's own tab, matched by
        // the string form of its key location. Both receive the same ten items, in the order
        // added.
        if (event.getTabKey() == CreativeModeTabs.f_256750_ ||
            event.getTabKey().m_135782_().toString().equals("deepspace:main")) {
            event.m_246326_((ItemLike) DSItems.BREEDER_REACTOR_ITEM.get());
            event.m_246326_((ItemLike) DSItems.EXOTIC_ICE_ITEM.get());
            event.m_246326_((ItemLike) DSItems.TAR_SHELL_ITEM.get());
            event.m_246326_((ItemLike) DSItems.ALIEN_STONE_ITEM.get());
            event.m_246326_((ItemLike) DSItems.FOSSIL_ITEM.get());
            event.m_246326_((ItemLike) DSItems.SHIP_SCANNER_ITEM.get());
            event.m_246326_((ItemLike) DSItems.SPACE_WHALE_MEAT.get());
            event.m_246326_((ItemLike) DSItems.SPACE_WHALE_STEAK.get());
            event.m_246326_((ItemLike) DSItems.SPACE_WHALE_SADDLE.get());
            event.m_246326_((ItemLike) DSItems.ABNORMALITY_SCANNER.get());
        }
    }

    private void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {

            // Each menu type is mapped to a screen factory. The raw MenuType cast and the menu
            // cast let the lambda hand the concrete menu class to the screen constructor.
            MenuScreens.m_96206_(
                    (MenuType) DSMenuTypes.BREEDER_REACTOR_MENU.get(),
                    (menu, playerInv, title) ->
                            new BreederReactorScreen((BreederReactorMenu) menu, playerInv, title)
            );

            MenuScreens.m_96206_(
                    (MenuType) DSMenuTypes.SHIP_SCANNER_MENU.get(),
                    (menu, playerInv, title) ->
                            new ShipScannerScreen((ShipScannerMenu) menu, playerInv, title)
            );

            LOGGER.debug("[DeepSpace] Registered BreederReactorScreen and ShipScannerScreen.");
        });
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases, so this filter makes validation
        // run once per tick, after the world has updated.
        if (event.phase != TickEvent.Phase.END) return;
        try {
            // The lookup returns null while the deep space level is absent, and validation is then
            // skipped. Any exception is logged and swallowed, so validation is simply tried again
            // on the next tick.
            ServerLevel deepSpace = event.getServer().m_129880_(DSConstants.DEEP_SPACE_KEY);
            if (deepSpace != null) StructureRadiusMapImpl.INSTANCE.tickMobValidation(deepSpace);
        } catch (Exception e) {
            LOGGER.error("[DeepSpace] Structure mob validation failed.", e);
        }
    }

    @SubscribeEvent
    public void onTagsUpdated(TagsUpdatedEvent event) {
        // Rebuilt on every tag update, using the registry access supplied by the event, so ore
        // lookups follow the tags that are currently loaded.
        ForgeOreResolver.build(event.getRegistryAccess());
    }

    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // Adds the singleton from commonSetup, so data pack reloads refresh that same pool.
        event.addListener(DeepSpaceStructureRegistry.getInstance());
        LOGGER.info("[DeepSpace] Registered DeepSpaceStructureRegistry as reload listener.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Registered directly on the dispatcher that the event supplies.
        StructureCommand.register(event.getDispatcher());
    }
}
