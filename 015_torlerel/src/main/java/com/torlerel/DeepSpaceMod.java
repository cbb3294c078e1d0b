/*
 * Serves as the mod's entry point and wires every other subsystem into Forge. The constructor
 * binds the deferred registries and data codecs to the mod event bus, adds the three private
 * lifecycle listeners there, and registers handler objects (including this one) on the global
 * Forge bus. Common setup then runs on the main thread: it opens the network channel, loads the
 * asteroid and planet registries, sets the optional-mod flags and starts the matching compat code.
 * Client setup binds the two menu screens. The instance subscribers below handle the server tick,
 * tag updates, datapack reloads and command registration.
 */
package com.torlerel;

import com.torlerel.blocks.BreederReactorScreen;
import com.torlerel.blocks.ShipScannerScreen;
import com.torlerel.commands.ExpandWandCommand;
import com.torlerel.commands.ExportShipCommand;
import com.torlerel.commands.ImportShipCommand;
import com.torlerel.commands.ScheduleContextCommand;
import com.torlerel.commands.SpaceWhaleCommand;
import com.torlerel.commands.StructureCommand;
import com.torlerel.compat.AdAstraCompat;
import com.torlerel.compat.AdAstraGasTankSuitRefuelHandler;
import com.torlerel.compat.SpaceSuitBatterySystem;
import com.torlerel.compat.EltaViaCompat;
import com.torlerel.compat.cctweaked.DSCCTweakedCompat;
import com.torlerel.compat.enderio.EnderIOConduitSanitizer;
import com.torlerel.compat.kubejs.LargeBreederReactorEnergyTracker;
import com.torlerel.crash.CrashSiteOnboarding;
import com.torlerel.crash.CrashedShipPlacer;
import com.torlerel.deathless.DeathlessDeathHandler;
import com.torlerel.deathless.DeathlessRespawnScheduler;
import com.torlerel.deathless.TraderDeathlessEnforcer;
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
import com.torlerel.init.DSCreativeTabs;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import com.torlerel.init.DSMenuTypes;
import com.torlerel.loot.DSLootModifiers;
import com.torlerel.network.DSNetwork;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.registry.PlanetRegistry;
import com.torlerel.scheduler.ScheduleContextManager;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.structures.StructureRadiusMapImpl;
import com.torlerel.worldgen.ore.ForgeOreResolver;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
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
 * DeepSpace Mod -- main entry point.
 */
@Mod(DeepSpaceMod.MODID)
public class DeepSpaceMod {

    /**
     * Forge requires this id to match the mod id declared in the mod metadata; it also names the
     * shared logger.
     */
    public static final String MODID = "deepspace";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Whether ComputerCraft: Tweaked is present at runtime.
     */
    public static boolean CC_TWEAKED_LOADED = false;

    /**
     * Whether EltaVia is present at runtime.
     */
    public static boolean ELTAVIA_LOADED = false;

    /**
     * Whether EnderIO is present at runtime.
     */
    public static boolean ENDERIO_LOADED = false;

    /**
     * Forge calls this once while loading the mod, so deferred registers must be attached here,
     * before the registry events they listen for are fired.
     */
    public DeepSpaceMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register all Deferred registries
        DSBlocks.BLOCKS.register(modEventBus);
        DSBlocks.BLOCK_ENTITIES.register(modEventBus);
        DSItems.ITEMS.register(modEventBus);
        DSMenuTypes.MENU_TYPES.register(modEventBus);
        DSEntities.ENTITY_TYPES.register(modEventBus);
        DSCreativeTabs.CREATIVE_TABS.register(modEventBus);
        DSLootModifiers.MODIFIERS.register(modEventBus);

        // Register data codecs
        DSCodecs.register(modEventBus);

        // Lifecycle listeners
        modEventBus.addListener(this::commonSetup);
        // Client setup is a mod-bus event that Forge dispatches only on the client, so a dedicated
        // server never binds the screens below.
        modEventBus.addListener(this::clientSetup);
        // Creative tab contents are built through this listener rather than inside the tab
        // definitions.
        modEventBus.addListener(this::addCreativeTabItems);

        // Forge event bus
        final IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Registering an instance subscribes its non-static @SubscribeEvent methods; every object
        // here gets its own fresh instance.
        forgeBus.register(new OverworldBlocker());
        forgeBus.register(new DeathlessDeathHandler());
        forgeBus.register(new DeathlessRespawnScheduler());
        forgeBus.register(new TraderDeathlessEnforcer());
        forgeBus.register(new VacuumFluidHandler());
        forgeBus.register(new SpawnEggHandler());
        forgeBus.register(new CrashedShipPlacer());
        forgeBus.register(new CrashSiteOnboarding());
        forgeBus.register(new AdAstraCompat());
        forgeBus.register(new AdAstraGasTankSuitRefuelHandler());
        forgeBus.register(new SpaceSuitBatterySystem());
        // The existing singleton is registered, so event callbacks act on the same object that
        // other code reaches through INSTANCE.
        forgeBus.register(MigrationManager.INSTANCE);
        forgeBus.register(new WhaleNaturalSpawnSystem());
        forgeBus.register(new MobNavigationPatcher());
        forgeBus.register(new FactionGoalInjector());
        forgeBus.register(new LargeBreederReactorEnergyTracker());
        forgeBus.register(new EnderIOConduitSanitizer());
        // ── Commands ──────────────────────────────────────────────────────────
        forgeBus.register(new ExportShipCommand());
        forgeBus.register(new ImportShipCommand());
        forgeBus.register(new ScheduleContextCommand());
        forgeBus.register(new ScheduleContextManager());
        forgeBus.register(new SpaceWhaleCommand());
        forgeBus.register(new ExpandWandCommand());
        forgeBus.register(new CommandLoginGuard());
        // Registering this object picks up the four @SubscribeEvent methods below; the private
        // lifecycle methods above are reached only through the mod-bus listeners.
        forgeBus.register(this);
    }

    /**
     * Runs once per game start, after all registries are filled, so the RegistryObject values used
     * here and later resolve.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the body to the main thread after the parallel setup phase, so the
        // static registries and flags are never written from several threads at once.
        event.enqueueWork(() -> {
            // Register the DeepSpace network channel
            DSNetwork.register();

            // Both registries must be filled before the log line at the end of this block reads
            // their counts.
            AsteroidRegistry.load();
            PlanetRegistry.init();

            AdAstraCompat.register();

            // Detect optional mods.
            CC_TWEAKED_LOADED = ModList.get().isLoaded("computercraft");
            ELTAVIA_LOADED  = ModList.get().isLoaded("eltavia");
            ENDERIO_LOADED    = ModList.get().isLoaded("enderio");

            // Only attempts CC glue if the mod was actually loaded.
            if (CC_TWEAKED_LOADED) {
                // The compat class is only touched when the mod is present, which keeps its
                // classes from being loaded without it.
                DSCCTweakedCompat.init();
            }

            // Unlike the CC and EltaVia hooks, this registration runs whether or not any optional
            // mod is loaded.
            SpaceSuitBatterySystem.register();

            if (ELTAVIA_LOADED) {
                EltaViaCompat.register();
            }

            // Load runtime structures at startup.
            DeepSpaceStructureRegistry.getInstance().loadRuntimeStructures();

            // The structure count is the size of the registry's pool after the load above.
            LOGGER.info("[DeepSpace] Ready -- {} asteroids, {} zones, {} planet types, {} structures in pool.",
                    AsteroidRegistry.asteroidCount(), AsteroidRegistry.zoneCount(),
                    PlanetRegistry.count(),
                    DeepSpaceStructureRegistry.getInstance().getPool().size());
        });
    }

    // ── Creative Tab ─────────────────────────────────────────────────────────

    private void addCreativeTabItems(final BuildCreativeModeTabContentsEvent event) {
        // Two tabs qualify: the vanilla tab given by the constant, or any tab whose key id prints
        // as "deepspace:main". Both receive the same ten items.
        if (event.getTabKey() == CreativeModeTabs.f_256750_ ||
                event.getTabKey().m_135782_().toString().equals("deepspace:main")) {
            // Items are added one at a time in this fixed order, and that order is how they appear
            // in the tab.
            event.m_246326_(DSItems.BREEDER_REACTOR_ITEM.get());
            event.m_246326_(DSItems.EXOTIC_ICE_ITEM.get());
            event.m_246326_(DSItems.TAR_SHELL_ITEM.get());
            event.m_246326_(DSItems.ALIEN_STONE_ITEM.get());
            event.m_246326_(DSItems.FOSSIL_ITEM.get());
            event.m_246326_(DSItems.SHIP_SCANNER_ITEM.get());
            event.m_246326_(DSItems.SPACE_WHALE_MEAT.get());
            event.m_246326_(DSItems.SPACE_WHALE_STEAK.get());
            event.m_246326_(DSItems.SPACE_WHALE_SADDLE.get());
            event.m_246326_(DSItems.ABNORMALITY_SCANNER.get());
        }
    }

    // ── Client-Side Screen Registration ──────────────────────────────────────

    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Pairs each registered menu type with a constructor reference for its screen, so
            // opening that menu on the client builds the matching screen.
            MenuScreens.m_96206_(
                    DSMenuTypes.BREEDER_REACTOR_MENU.get(),
                    BreederReactorScreen::new
            );
            MenuScreens.m_96206_(
                    DSMenuTypes.SHIP_SCANNER_MENU.get(),
                    ShipScannerScreen::new
            );
            // Logged at debug level, so it does not appear at the default info level.
            LOGGER.debug("[DeepSpace] Registered BreederReactorScreen and ShipScannerScreen.");
        });
    }

    // ── Per-Tick Events ───────────────────────────────────────────────────────

    /**
     * Runs mob validation for the structure radius map in the Deep Space
     * dimension at the end of each server tick.
     */
    @SubscribeEvent
    public void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // Forge fires this event in both the START and END phases of every tick; without this
        // check the validation would run twice per tick.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        // Only patrol the Deep Space dimension.
        try {
            // Any exception from the lookup or the validation is logged and caught, so one
            // failure never ends the server tick. The next tick simply tries again.
            net.minecraft.server.level.ServerLevel deepSpace =
                    event.getServer().m_129880_(DSConstants.DEEP_SPACE_KEY);
            // The lookup returns null when that dimension is not loaded; validation is then
            // skipped for this tick and tried again on the next.
            if (deepSpace != null) {
                StructureRadiusMapImpl.INSTANCE.tickMobValidation(deepSpace);
            }
        } catch (Exception e) {
            // The exception is logged with its stack trace, and the tick goes on unaffected.
            LOGGER.error("[DeepSpace] Structure mob validation failed.", e);
        }
    }

    // Rebuild the ore resolver whenever tags are updated.
    @SubscribeEvent
    public void onTagsUpdated(TagsUpdatedEvent event) {
        // The resolver is rebuilt from the registry access carried by the event, so its ore
        // lookups follow the tag contents after every tag reload.
        ForgeOreResolver.build(event.getRegistryAccess());
    }

    // ── Structure Registry Reload Listener ───────────────────────────────────

    /**
     * Register the DeepSpace structure registry as a server resource-reload
     * listener. It will reload alongside datapacks, not only on mod startup.
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // Forge gathers these listeners on each server resource reload, so structure data is
        // loaded again whenever datapacks reload.
        event.addListener(DeepSpaceStructureRegistry.getInstance());
        LOGGER.info("[DeepSpace] Registered DeepSpaceStructureRegistry as reload listener.");
    }

    /**
     * Register the structure command.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Called each time Forge rebuilds the command dispatcher, so the structure command is
        // re-added to every new dispatcher.
        StructureCommand.register(event.getDispatcher());
    }
}
