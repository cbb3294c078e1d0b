/*
 * Entry point of the mod. Its constructor attaches every deferred register to the mod event bus
 * and conditionally adds GTCEu, Lightman's Currency and Sophisticated Backpacks content. It then
 * hooks common setup on the mod bus and this instance on the Forge bus. Common setup caches which
 * optional mods are present in public static flags, logs them, initialises networking and runs
 * each integration's init only when its flag is set. Because the flags are filled in only during
 * common setup, the constructor checks ModList directly. Commands are registered each time the
 * Forge bus fires RegisterCommandsEvent.
 */
package com.eltavia;

import com.mojang.logging.LogUtils;
import com.eltavia.command.CCDiskCommand;
import com.eltavia.command.PaintShipCommand;
import com.eltavia.command.RefuelShipCommand;
import com.eltavia.command.ShipCommand;
import com.eltavia.command.EltaViaCommands;
import com.eltavia.integration.adastra.AdAstraIntegration;
import com.eltavia.integration.adastra.AdAstraOxygenHooks;
import com.eltavia.integration.ae2.AE2Integration;
import com.eltavia.integration.cctweaked.CCTweakedIntegration;
import com.eltavia.integration.ftbchunks.FTBChunksIntegration;
import com.eltavia.integration.ftbteams.FTBTeamsIntegration;
import com.eltavia.integration.gtceu.GTCEuIntegration;
import com.eltavia.integration.gtceu.GTMThingsIntegration;
import com.eltavia.integration.gtceu.EltaViaRegistration;
import com.eltavia.integration.gtna.GTNAIntegration;
import com.eltavia.integration.lc.NautilusShellCoinCompat;
import com.eltavia.integration.sophisticatedbackpacks.SophisticatedBackpacksIntegration;
import com.eltavia.network.EltaViaNetwork;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaBlocks;
import com.eltavia.registry.EltaViaCreativeTab;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaItems;
import com.eltavia.registry.EltaViaMenuTypes;
import com.eltavia.registry.EltaViaParticles;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Forge constructs this class by matching this id, so it and MOD_ID must stay equal to the id the
 * mod is loaded under.
 */
@Mod(EltaViaMod.MOD_ID)
public class EltaViaMod {

    public static final String MOD_ID = "eltavia";
    public static final Logger LOGGER = LogUtils.getLogger();

    // ── Integration load status, filled in during common setup ──
    public static boolean AE2_LOADED = false;
    /**
     * Every flag starts false and is written only in commonSetup, so any code that reads one
     * earlier sees false even when the mod is installed.
     */
    public static boolean GTCEU_LOADED = false;
    public static boolean AD_ASTRA_LOADED = false;
    public static boolean FTB_CHUNKS_LOADED = false;
    public static boolean CC_TWEAKED_LOADED = false;
    public static boolean FTB_QUESTS_LOADED = false;
    public static boolean GTMTHINGS_LOADED = false;
    public static boolean FTB_TEAMS_LOADED = false;
    public static boolean FLUX_LOADED = false;
    public static boolean GTNA_LOADED = false;
    public static boolean SB_LOADED = false;  // Sophisticated Backpacks + SophisticatedCore
    public static boolean LC_LOADED = false;  // Lightman's Currency
    public static boolean MELLARO_MONEY_LOADED = false;  // MellaRo Money

    /**
     * Runs during mod construction, before any registry or setup event fires. That is why deferred
     * registers and listeners must be attached here.
     */
    public EltaViaMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register all deferred registers
        EltaViaBlocks.BLOCKS.register(modBus);
        // Each register call only hands its DeferredRegister to the mod bus. The actual entries
        // are created later, when the bus fires registry events.
        EltaViaItems.ITEMS.register(modBus);
        EltaViaBlockEntities.BLOCK_ENTITIES.register(modBus);
        EltaViaMenuTypes.MENU_TYPES.register(modBus);
        EltaViaCreativeTab.CREATIVE_TABS.register(modBus);
        EltaViaEntities.ENTITIES.register(modBus);
        EltaViaParticles.PARTICLES.register(modBus);

        // Register GTCEu-specific content when GTCEu is present
        if (ModList.get().isLoaded("gtceu")) {
            // Uses ModList instead of GTCEU_LOADED, because that flag is still false at
            // construction time.
            EltaViaRegistration.init(modBus);
        }

        // Register common setup
        modBus.addListener(this::commonSetup);

        // Register LC coin compat only when Lightman's Currency is present.
        if (ModList.get().isLoaded("lightmanscurrency")) {
            // Added as a mod-bus listener only when Lightman's Currency is loaded, so the compat
            // class is never referenced without it.
            modBus.addListener(NautilusShellCoinCompat::register);
        }

        // Register forge events
        MinecraftForge.EVENT_BUS.register(this);

        // Register Sophisticated Backpacks module — only when BOTH SB and SophisticatedCore
        // are loaded.
        if (ModList.get().isLoaded("sophisticatedbackpacks")
                && ModList.get().isLoaded("sophisticatedcore")) {
            // This adds entries to EltaViaItems.ITEMS after ITEMS was attached to the bus above.
            // That works because the entries are only materialised when the registry event fires
            // after construction.
            SophisticatedBackpacksIntegration.registerItems(EltaViaItems.ITEMS);
            SophisticatedBackpacksIntegration.registerEvents(modBus);
        }
    }

    /**
     * Fires once on the mod bus. The flags are assigned before the enqueued work is submitted, so
     * the deferred lambda reads their final values.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        // Cache integration load status.
        AE2_LOADED = ModList.get().isLoaded("ae2");
        GTCEU_LOADED = ModList.get().isLoaded("gtceu");
        AD_ASTRA_LOADED = ModList.get().isLoaded("ad_astra");
        FTB_CHUNKS_LOADED = ModList.get().isLoaded("ftbchunks");
        CC_TWEAKED_LOADED = ModList.get().isLoaded("computercraft");
        FTB_QUESTS_LOADED = ModList.get().isLoaded("ftbquests");
        GTMTHINGS_LOADED = ModList.get().isLoaded("gtmthings");
        FTB_TEAMS_LOADED = ModList.get().isLoaded("ftbteams");
        FLUX_LOADED = ModList.get().isLoaded("fluxnetworks");
        GTNA_LOADED = ModList.get().isLoaded("gtna");
        // Requires both mods, matching the constructor's condition, so SB_LOADED is true exactly
        // when the backpack items and events were registered.
        SB_LOADED = ModList.get().isLoaded("sophisticatedbackpacks")
                && ModList.get().isLoaded("sophisticatedcore");
        LC_LOADED = ModList.get().isLoaded("lightmanscurrency");
        // The MellaRo Money flag keys on the mod id dicemcmm.
        MELLARO_MONEY_LOADED = ModList.get().isLoaded("dicemcmm");

        // ── Startup integration status banner ──────────────────────────────
        LOGGER.info("[EltaVia] Integration Status:");
        // Each line prints true or false for one flag. FLUX_LOADED, FTB_QUESTS_LOADED,
        // GTNA_LOADED, LC_LOADED and MELLARO_MONEY_LOADED are only cached and logged in this
        // method, not used to gate any call here.
        LOGGER.info("  Ad Astra: {}",            AD_ASTRA_LOADED);
        LOGGER.info("  GregTech CEu: {}",        GTCEU_LOADED);
        LOGGER.info("  GTMThings: {}",           GTMTHINGS_LOADED);
        LOGGER.info("  AE2: {}",                 AE2_LOADED);
        LOGGER.info("  FTB Chunks: {}",          FTB_CHUNKS_LOADED);
        LOGGER.info("  CC:Tweaked: {}",          CC_TWEAKED_LOADED);
        LOGGER.info("  FTB Quests: {}",          FTB_QUESTS_LOADED);
        LOGGER.info("  FTB Teams: {}",           FTB_TEAMS_LOADED);
        LOGGER.info("  Flux Networks: {}",       FLUX_LOADED);
        LOGGER.info("  GTNA (Nexus Wireless EU): {}", GTNA_LOADED);
        LOGGER.info("  Sophisticated Backpacks: {}",  SB_LOADED);
        LOGGER.info("  Lightman's Currency: {}",     LC_LOADED);
        LOGGER.info("  MellaRo Money: {}",            MELLARO_MONEY_LOADED);

        // Init networking
        EltaViaNetwork.init();

        // Mod-compatibility hooks
        event.enqueueWork(() -> {
            // The integration inits run on the main thread via enqueueWork, while
            // EltaViaNetwork.init above runs directly in the setup handler.
            if (AD_ASTRA_LOADED) AdAstraIntegration.init();
            if (AD_ASTRA_LOADED) AdAstraOxygenHooks.init();
            if (AE2_LOADED) AE2Integration.init();
            if (GTCEU_LOADED) GTCEuIntegration.init();
            // Only writes a log message when both mods are present. No registration happens on
            // this line.
            if (GTCEU_LOADED && AD_ASTRA_LOADED) {
                LOGGER.info("[EltaVia] Ad Astra ↔ GTCEu radiation compat active: "
                        + "Space Suit, Netherite Space Suit, and Jet Suit added to "
                        + "gtceu:ppe_armor — full sets grant hazardous-material protection.");
            }
            if (FTB_CHUNKS_LOADED) FTBChunksIntegration.init();
            if (FTB_TEAMS_LOADED) FTBTeamsIntegration.init();
            if (CC_TWEAKED_LOADED) CCTweakedIntegration.init();
            if (GTMTHINGS_LOADED) GTMThingsIntegration.init();
            if (SB_LOADED) SophisticatedBackpacksIntegration.init();
            // GTNA is initialised unconditionally
            GTNAIntegration.init();
        });
    }

    /**
     * MinecraftForge.EVENT_BUS.register(this) in the constructor makes this instance method a
     * Forge-bus listener, so it runs each time the bus fires RegisterCommandsEvent.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All five command classes register into the same dispatcher. They are added in this
        // order, and none is gated on an integration flag.
        EltaViaCommands.register(event.getDispatcher());
        ShipCommand.register(event.getDispatcher());
        RefuelShipCommand.register(event.getDispatcher());
        CCDiskCommand.register(event.getDispatcher());
        PaintShipCommand.register(event.getDispatcher());
    }
}
