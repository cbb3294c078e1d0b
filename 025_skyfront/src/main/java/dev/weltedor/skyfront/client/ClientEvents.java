/*
 * Hooks client-only registration on the mod event bus. When the renderer registration event fires,
 * it pairs the shahed, launcher and debris entity types and the terminal block entity type with
 * their renderer constructors. When the particle provider event fires, it binds five mod particle
 * types to sprite-set providers. Both methods are static and each ends by printing a line to
 * standard output.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.block.entity.ModBlockEntities;
import dev.weltedor.skyfront.client.renderer.DebrisRenderer;
import dev.weltedor.skyfront.client.renderer.LauncherRenderer;
import dev.weltedor.skyfront.client.renderer.ShahedRenderer;
import dev.weltedor.skyfront.client.renderer.ShahedTerminalRenderer;
import dev.weltedor.skyfront.entity.ModEntities;
import dev.weltedor.skyfront.particle.BlackSmokeParticle;
import dev.weltedor.skyfront.particle.DebrisParticle;
import dev.weltedor.skyfront.particle.EmberParticle;
import dev.weltedor.skyfront.particle.FlashParticle;
import dev.weltedor.skyfront.particle.ModParticles;
import dev.weltedor.skyfront.particle.ShrapnelParticle;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * OnlyIn together with value = Dist.CLIENT keeps this subscriber on the client side, since it
 * references renderer and particle classes.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "sfw", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The get() calls need the deferred registries already filled; this event fires after
        // registration, so all four types exist here.
        event.registerEntityRenderer(ModEntities.SHAHED.get(), ShahedRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SHAHED_TERMINAL.get(), ShahedTerminalRenderer::new);
        event.registerEntityRenderer(ModEntities.LAUNCHER.get(), LauncherRenderer::new);
        event.registerEntityRenderer(ModEntities.DEBRIS.get(), DebrisRenderer::new);
        System.out.println("[SFW] Renderer registered for ShahedEntity!");
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // registerSpriteSet passes each provider constructor the particle's sprite set, so the
        // providers are built per particle type from its sprites rather than created directly.
        event.registerSpriteSet(ModParticles.DEBRIS.get(), DebrisParticle.Provider::new);
        event.registerSpriteSet(ModParticles.EXPLOSION_FLASH.get(), FlashParticle.Provider::new);
        event.registerSpriteSet(ModParticles.EMBER.get(), EmberParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BLACK_SMOKE.get(), BlackSmokeParticle.Provider::new);
        event.registerSpriteSet(ModParticles.SHRAPNEL.get(), ShrapnelParticle.Provider::new);
        System.out.println("[SFW] Particles registered!");
    }
}
