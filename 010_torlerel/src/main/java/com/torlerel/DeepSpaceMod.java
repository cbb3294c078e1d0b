/*
 * Wires the mod into Forge: the constructor attaches the deferred registers and setup listeners to
 * the mod bus, then subscribes a set of handler objects and this instance to the Forge bus. Common
 * setup runs one deferred task that registers networking and loads the asteroid, planet and
 * structure data. It also sets the presence flags for optional mods and starts their compatibility
 * code only when the flag is true. At run time this instance validates structure mobs in the
 * deep-space level at the end of each server tick, rebuilds ore data when tags update, and
 * registers the structure reload listener and structure command.
 */
package com.torlerel;

import com.torlerel.compat.AdAstraCompat;
import com.torlerel.compat.SpaceSuitBatterySystem;
import com.torlerel.compat.cctweaked.DSCCTweakedCompat;
import com.torlerel.deathless.DeathlessDeathHandler;
import com.torlerel.deathless.DeathlessRespawnScheduler;
import com.torlerel.dimension.DSCodecs;
import com.torlerel.events.CommandLoginGuard;
import com.torlerel.events.OverworldBlocker;
import com.torlerel.events.SpawnEggHandler;
import com.torlerel.events.VacuumFluidHandler;
import com.torlerel.init.DSBlocks;
import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import com.torlerel.init.DSMenuTypes;
import com.torlerel.loot.DSLootModifiers;
import com.torlerel.network.DSNetwork;
import com.torlerel.registry.AsteroidRegistry;
import com.torlerel.registry.PlanetRegistry;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.worldgen.ore.ForgeOreResolver;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.item.CreativeModeTabs;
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

/**
 * Main mod class for Deep Space.
 *
 * Forge bus architecture:
 *   MOD bus  — block/item registration, common + client setup
 *   FORGE bus — event listeners (this class + singletons)
 */
@Mod(DeepSpaceMod.MODID)
public class DeepSpaceMod {

    public static final String MODID  = "deepspace";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Set to true in {@link #commonSetup} when CC: Tweaked is present at runtime.
     */
    public static boolean CC_TWEAKED_LOADED = false;
    /**
     * Like the other presence flags, this stays false until the deferred common-setup task runs,
     * so any code that reads it earlier sees false.
     */
    public static boolean ELTAVIA_LOADED = false;
    /**
     * Set from ModList for "enderio" at the same point as the other two flags.
     */
    public static boolean ENDERIO_LOADED   = false;

    /**
     * Deferred registers must be attached to the mod bus here, before the registry events fire, or
     * get() on their entries fails later.
     */
    public DeepSpaceMod() {
        IEventBus modBus  = FMLJavaModLoadingContext.get().getModEventBus();
        DSBlocks.BLOCKS.register(modBus);
        DSBlocks.BLOCK_ENTITIES.register(modBus);
        DSItems.ITEMS.register(modBus);
        DSMenuTypes.MENU_TYPES.register(modBus);
        DSEntities.ENTITY_TYPES.register(modBus);
        DSLootModifiers.MODIFIERS.register(modBus);
        DSCodecs.register(modBus);

        // The event type for each listener is taken from the referenced method's parameter type.
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::addCreativeTabItems);

        // Forge bus — one-time singleton registrations.
        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        // Registering an instance subscribes its non-static @SubscribeEvent methods, and each new
        // instance keeps its own fields, such as the Random in DeathlessDeathHandler.
        forgeBus.register(new OverworldBlocker());
        forgeBus.register(new DeathlessDeathHandler());
        forgeBus.register(new DeathlessRespawnScheduler());
        forgeBus.register(new VacuumFluidHandler());
        forgeBus.register(new SpawnEggHandler());
        forgeBus.register(new com.torlerel.crash.CrashedShipPlacer());
        forgeBus.register(new AdAstraCompat());
        forgeBus.register(new SpaceSuitBatterySystem());
        // The shared INSTANCE is registered instead of a new object, so the object handling events
        // is the same one other code reaches through INSTANCE.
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
        // Each of these objects is created and registered once here; registering the same class
        // again would make its handlers run twice per event.
        forgeBus.register(new CommandLoginGuard());

        // Register this instance as a Forge listener so onServerTick fires every server tick.
        forgeBus.register(this);
    }

    /**
     * Everything inside enqueueWork runs as one deferred task, in order. DSCCTweakedCompat.init
     * and EltaViaCompat.register depend on the flags assigned just before them, so those
     * assignments must stay ahead of their checks.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // The lambda runs later on the main thread, so nothing in it can be relied on while the
        // constructor runs or while other setup listeners run.
        event.enqueueWork(() -> {
            DSNetwork.register();
            AsteroidRegistry.load();
            PlanetRegistry.init();
            AdAstraCompat.register();
            // Presence is checked by mod id: "computercraft" for CC: Tweaked, plus "eltavia" and
            // "enderio".
            CC_TWEAKED_LOADED = ModList.get().isLoaded("computercraft");
            ELTAVIA_LOADED  = ModList.get().isLoaded("eltavia");
            ENDERIO_LOADED    = ModList.get().isLoaded("enderio");

            if (CC_TWEAKED_LOADED) {
                DSCCTweakedCompat.init();
            }

            SpaceSuitBatterySystem.register();

            // EltaVia compat only when EltaVia is present
            if (ELTAVIA_LOADED) {
                com.torlerel.compat.EltaViaCompat.register();
            }

            // Load runtime structures after mod init
            DeepSpaceStructureRegistry.getInstance().loadRuntimeStructures();
            // This must stay last in the task, because it reports counts only after the asteroid,
            // planet and runtime-structure loads above have finished.
            LOGGER.info("[DeepSpace] Ready -- {} asteroids, {} zones, {} planet types, {} structures in pool.",
                AsteroidRegistry.asteroidCount(), AsteroidRegistry.zoneCount(),
                PlanetRegistry.count(), DeepSpaceStructureRegistry.getInstance().getPool().size());
        });
    }

    private void addCreativeTabItems(final BuildCreativeModeTabContentsEvent event) {
        // Tabs are matched either by the vanilla key f_256750_ or by the key whose location reads
        // "deepspace:main". Matching both puts the same ten items in each tab and leaves every
        // other tab unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256750_
            || event.getTabKey().m_135782_().toString().equals("deepspace:main")) {
            // get() is safe here because creative-tab contents are built after item registration
            // has completed.
            event.m_246326_(DSItems.BREEDER_REACTOR_ITEM.get());
            event.m_246326_(DSItems.EXOTIC_ICE_ITEM.get());
            event.m_246326_(DSItems.TAR_SHELL_ITEM.get());
            event.m_246326_(DSItems.ALIEN_STONE_ITEM.get());
            event.m_246326_(DSItems.FOSSIL_ITEM.get());
            event.m_246326_(DSItems.SHIP_SCANNER_ITEM.get());
            // Space whale loot items — visible in creative tab
            event.m_246326_(DSItems.SPACE_WHALE_MEAT.get());
            event.m_246326_(DSItems.SPACE_WHALE_STEAK.get());
            event.m_246326_(DSItems.SPACE_WHALE_SADDLE.get());
            event.m_246326_(DSItems.ABNORMALITY_SCANNER.get());
        }
    }

    /**
     * This event is fired only on the client, which keeps the screen classes out of
     * dedicated-server setup.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // Register GUI screens for our menu types
            MenuScreens.m_96206_(
                DSMenuTypes.BREEDER_REACTOR_MENU.get(),
                (menu, inv, title) -> new com.torlerel.blocks.BreederReactorScreen(menu, inv, title)
            );
            MenuScreens.m_96206_(
                DSMenuTypes.SHIP_SCANNER_MENU.get(),
                (menu, inv, title) -> new com.torlerel.blocks.ShipScannerScreen(menu, inv, title)
            );
            LOGGER.debug("[DeepSpace] Registered BreederReactorScreen and ShipScannerScreen.");
        });
    }

    // Tick handler — registered explicitly via forgeBus.register(this) in the constructor.
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases, so this filter makes the
        // validation run once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Any exception from the level lookup or mob validation is logged and caught, so this
        // handler never propagates an error into the server tick.
        try {
            net.minecraft.server.level.ServerLevel level =
                event.getServer().m_129880_(DSConstants.DEEP_SPACE_KEY);
            // The lookup yields null when no level is loaded for DEEP_SPACE_KEY, and the
            // validation is then skipped for that tick.
            if (level != null) {
                com.torlerel.structures.StructureRadiusMapImpl.INSTANCE.tickMobValidation(level);
            }
        } catch (Exception e) {
            LOGGER.error("[DeepSpace] Structure mob validation failed.", e);
        }
    }

    // Ore tags are re-resolved whenever tags are updated.
    @SubscribeEvent
    public void onTagsUpdated(TagsUpdatedEvent event) {
        // The ore data is rebuilt from the current registry access on every tag update, so it
        // follows tag changes made by reloads.
        ForgeOreResolver.build(event.getRegistryAccess());
    }

    // Register DeepSpaceStructureRegistry as a reload listener.
    @SubscribeEvent
    public void onAddReloadListeners(AddReloadListenerEvent event) {
        // The same singleton is added on every reload, so a data reload refreshes the registry
        // that commonSetup and the structure command read.
        event.addListener(DeepSpaceStructureRegistry.getInstance());
        LOGGER.info("[DeepSpace] Registered DeepSpaceStructureRegistry as reload listener.");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The command is registered on each new dispatcher that the event supplies, so it is
        // present again after the dispatcher is rebuilt.
        com.torlerel.commands.StructureCommand.register(event.getDispatcher());
    }
}
