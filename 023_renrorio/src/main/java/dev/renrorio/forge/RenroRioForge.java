package dev.renrorio.forge;

import dev.renrorio.api.EntityPredicate;
import dev.renrorio.api.RenroRioAPI;
import dev.renrorio.core.config.CoreBackend;
import dev.renrorio.core.config.CoreConfig;
import dev.renrorio.core.config.DefinitionRegistry;
import dev.renrorio.core.engine.LightingEngine;
import dev.renrorio.core.flywheel.MovingContraptionRegistry;
import dev.renrorio.core.light.BuiltinLuminance;
import dev.renrorio.core.scan.InventoryScannerRegistry;
import dev.renrorio.forge.client.ClientTickHandler;
import dev.renrorio.forge.client.EntityScanSource;
import dev.renrorio.forge.compat.CreateContraptionAdapter;
import dev.renrorio.forge.compat.CuriosScanner;
import dev.renrorio.forge.reload.RenroRioDefinitionReloadListener;
import dev.renrorio.forge.scan.MainHandOffHandScanner;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Truly Bright mod entry point.
 *
 * <p>Registers all subsystems: definition registry, inventory scanners,
 * the lighting engine with its light source, client tick driver and reload listener,
 * and installs the API backend.
 */
@Mod("renrorio")
public final class RenroRioForge {

    public static final String MOD_ID = "renrorio";
    public static final Logger LOGGER = LoggerFactory.getLogger("RenroRio");

    /** Set in the {@link #RenroRioForge()} constructor; effectively final after init. */
    private static volatile RenroRioForge INSTANCE;

    private final DefinitionRegistry definitions = new DefinitionRegistry();
    private final InventoryScannerRegistry scanners = new InventoryScannerRegistry();
    private final CoreConfig config = new CoreConfig();
    private final LightingEngine engine = new LightingEngine();

    public RenroRioForge() {
        // Assigned before any other setup, so get() succeeds from here on and throws only before
        // this constructor has run.
        INSTANCE = this;

        // Register API surface defaults (predicates + built-in luminance definitions).
        EntityPredicate.registerBuiltins();
        // Vanilla defaults must be registered before installInto copies them into the definition
        // registry.
        BuiltinLuminance.registerVanillaDefaults();
        BuiltinLuminance.installInto(definitions);
        // Published only after the built-in entries are installed, so the published set already
        // contains them.
        definitions.publish();
        // Wire the API to our backend.
        RenroRioAPI.installBackend(new CoreBackend(definitions, scanners, engine));

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::onCommonSetup);

        // ---- Client scanners + light collection + tick handler ----
        // All item-scanning and entity-light collection logic lives in the client tick path
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MainHandOffHandScanner mainScanner = new MainHandOffHandScanner();
            // Registered first. EntityScanSource takes its inline hand-scan path only while
            // exactly one scanner is registered, so adding Curios below switches it to the
            // composed scan.
            scanners.register(mainScanner);
            // Each cache holder listens for invalidation, so definition reloads reach every cache
            // built from them.
            definitions.addInvalidationListener(mainScanner::invalidateCache);

            EntityScanSource entitySource =
                    new EntityScanSource(scanners, definitions, config);
            definitions.addInvalidationListener(entitySource::invalidateDefinitionCaches);
            engine.addSource(entitySource);

            // Soft dependency: Curios integration is only registered when Curios is present.
            if (ModList.get().isLoaded("curios")) {
                CuriosScanner curios = new CuriosScanner();
                scanners.register(curios);
                definitions.addInvalidationListener(curios::invalidateCache);
            }

            ClientTickHandler handler =
                    new ClientTickHandler(engine, config);

            // Soft integration: only wire Create if it's actually loaded.
            if (ModList.get().isLoaded("create")) {
                MovingContraptionRegistry createRegistry =
                        new MovingContraptionRegistry(engine);
                CreateContraptionAdapter createAdapter =
                        new CreateContraptionAdapter(createRegistry);
                handler.setCreateIntegration(createRegistry, createAdapter);
            }

            // Needed for the @SubscribeEvent method on the handler to receive client tick events.
            MinecraftForge.EVENT_BUS.register(handler);
            // The client reload-listener event exists only on the client, so it is hooked inside
            // this branch.
            modBus.addListener(this::onRegisterReloadListeners);
        }

        LOGGER.info("Truly Bright initialized for Forge 1.20.1.");
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
    }

    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new RenroRioDefinitionReloadListener(definitions));
    }

    /** Returns this instance, or throws if {@link #RenroRioForge()} hasn't been called yet. */
    public static RenroRioForge get() {
        if (INSTANCE == null) {
            throw new IllegalStateException("RenroRioForge not initialized yet");
        }
        return INSTANCE;
    }

    public CoreConfig config() {
        return config;
    }

    public LightingEngine engine() {
        return engine;
    }
}
