/*
 * Registers the mod's client-only renderers, particle providers and extra block models on the mod
 * event bus; `value = Dist.CLIENT` keeps the class from being subscribed on a dedicated server.
 * Forge calls each of the three handlers on its own when the matching registration event fires,
 * and they share no state. Most block entity types share `CoverOverlayRenderer`, which is given a
 * method reference that pulls the cover holder out of that type's block entity. The cargo airlock
 * and medical bed have their own renderer classes. Projectile entities, three particle types and
 * four flipped airlock models are registered alongside them.
 */
package com.eltavia.client;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.DehumidifierBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipLaserBlockEntity;
import com.eltavia.blockentity.ShipNavCoreBlockEntity;
import com.eltavia.blockentity.ShipThrusterBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;
import com.eltavia.client.particle.ImpactSparkParticle;
import com.eltavia.client.particle.MuzzleFlashParticle;
import com.eltavia.client.particle.ThrusterTrailParticle;
import com.eltavia.client.renderer.BallisticRoundRenderer;
import com.eltavia.client.renderer.EmpPulseRenderer;
import com.eltavia.client.renderer.LaserBoltRenderer;
import com.eltavia.client.renderer.MissileRenderer;
import com.eltavia.client.renderer.PdcRoundRenderer;
import com.eltavia.registry.EltaViaBlockEntities;
import com.eltavia.registry.EltaViaEntities;
import com.eltavia.registry.EltaViaParticles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "eltavia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EltaViaClientSetup {

    /**
     * Called during client startup to map each registered block entity type and entity type to the
     * factory that builds its renderer from the supplied context.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The airlock and medical bed use dedicated renderers rather than the generic cover
        // overlay, so any cover drawing for them is up to those classes.
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_CARGO_AIRLOCK.get(),
                ShipCargoAirlockRenderer::new);

        event.registerBlockEntityRenderer(EltaViaBlockEntities.MEDICAL_STATION_BED.get(),
                MedicalStationBedRenderer::new);

        // Cover overlays.
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_CORE.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, ShipCoreBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_NAV_CORE.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, ShipNavCoreBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_THRUSTER.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, ShipThrusterBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.DEHUMIDIFIER.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, DehumidifierBlockEntity::getCoverHolder));
        // The mining and salvage laser types both resolve their covers through
        // `ShipLaserBlockEntity`; the beams themselves are drawn separately by
        // `ShipLaserRenderer`, not by this block entity renderer.
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_MINING_LASER.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, ShipLaserBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.SHIP_SALVAGE_LASER.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, ShipLaserBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.WEAPONS_CORE.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, WeaponsCoreBlockEntity::getCoverHolder));
        // Laser, ballistic, missile, PDC and EMP turret types all use
        // `BaseTurretBlockEntity::getCoverHolder`, so each of these types must produce a
        // `BaseTurretBlockEntity` subclass for the method reference to apply.
        event.registerBlockEntityRenderer(EltaViaBlockEntities.LASER_TURRET.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, BaseTurretBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.BALLISTIC_TURRET.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, BaseTurretBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.MISSILE_LAUNCHER.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, BaseTurretBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.PDC_TURRET.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, BaseTurretBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.EMP_TURRET.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, BaseTurretBlockEntity::getCoverHolder));
        event.registerBlockEntityRenderer(EltaViaBlockEntities.TRADING_MACHINE.get(),
                ctx -> new CoverOverlayRenderer<>(ctx, TradingMachineBlockEntity::getCoverHolder));

        // Entity renderers
        event.registerEntityRenderer(EltaViaEntities.LASER_BOLT.get(),       LaserBoltRenderer::new);
        event.registerEntityRenderer(EltaViaEntities.BALLISTIC_ROUND.get(),  BallisticRoundRenderer::new);
        event.registerEntityRenderer(EltaViaEntities.MISSILE.get(),          MissileRenderer::new);
        event.registerEntityRenderer(EltaViaEntities.PDC_ROUND.get(),       PdcRoundRenderer::new);
        event.registerEntityRenderer(EltaViaEntities.EMP_PULSE.get(),       EmpPulseRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // Each provider constructor receives the sprite set loaded for its particle type, so each
        // particle type needs its textures declared for the sprites to exist.
        event.registerSpriteSet(EltaViaParticles.MUZZLE_FLASH.get(),    MuzzleFlashParticle.Provider::new);
        event.registerSpriteSet(EltaViaParticles.IMPACT_SPARK.get(),    ImpactSparkParticle.Provider::new);
        event.registerSpriteSet(EltaViaParticles.THRUSTER_TRAIL.get(),  ThrusterTrailParticle.Provider::new);
    }

    /**
     * Registers the flipped block model for each cargo airlock tier (1 to 4).
     */
    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        // The loop is inclusive at both ends, so it registers exactly four locations; tier 2, for
        // example, yields `eltavia:block/ship_cargo_airlock_t2_flipped`. Registering them here
        // makes the model loader bake them even when no blockstate refers to them, so a renderer
        // can fetch them by this location.
        for (int tier = 1; tier <= 4; tier++) {
            event.register(new ResourceLocation(
                    "eltavia", "block/ship_cargo_airlock_t" + tier + "_flipped"));
        }
    }
}
