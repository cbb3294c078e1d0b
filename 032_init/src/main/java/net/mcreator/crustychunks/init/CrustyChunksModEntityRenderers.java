/*
 * Binds each of the mod's entity types to the client-side renderer that draws it, during Forge's
 * renderer registration phase. The single handler runs on the client when Forge posts
 * EntityRenderersEvent.RegisterRenderers on the mod event bus. For each entity type it resolves
 * the type from CrustyChunksModEntities with get() and passes it to the event together with a
 * renderer factory. Many entity types share the vanilla ThrownItemRenderer, and the rest each get
 * a dedicated renderer class from the client.renderer package. Nothing is drawn or built here;
 * Forge later calls each stored factory with a renderer context when it creates its renderers.
 */
package net.mcreator.crustychunks.init;

import net.mcreator.crustychunks.client.renderer.AIParachuteRenderer;
import net.mcreator.crustychunks.client.renderer.ArtilleryFireProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.ArtillerySolidProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.AssassinRenderer;
import net.mcreator.crustychunks.client.renderer.AssassinpodRenderer;
import net.mcreator.crustychunks.client.renderer.BlockBusterProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.BreacherRenderer;
import net.mcreator.crustychunks.client.renderer.BunkerBusterProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.CIWSRenderer;
import net.mcreator.crustychunks.client.renderer.ClusterBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.ClusterRocketRenderer;
import net.mcreator.crustychunks.client.renderer.CommanderPodRenderer;
import net.mcreator.crustychunks.client.renderer.CommanderRenderer;
import net.mcreator.crustychunks.client.renderer.DecimatorFlamerTurretRenderer;
import net.mcreator.crustychunks.client.renderer.DecimatorHullRenderer;
import net.mcreator.crustychunks.client.renderer.DecimatorIFVTurretRenderer;
import net.mcreator.crustychunks.client.renderer.DecimatorSupportTurretRenderer;
import net.mcreator.crustychunks.client.renderer.EradicatorHullRenderer;
import net.mcreator.crustychunks.client.renderer.EradicatorTankTurretRenderer;
import net.mcreator.crustychunks.client.renderer.EradicatorTurretRenderer;
import net.mcreator.crustychunks.client.renderer.ExpandedParachuteRenderer;
import net.mcreator.crustychunks.client.renderer.FireArtilleryProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.FireBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.FireSpearRocketProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.GasArtilleryProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.GasBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.HunterRenderer;
import net.mcreator.crustychunks.client.renderer.IRMissileRenderer;
import net.mcreator.crustychunks.client.renderer.IncindiaryRocketProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.LargeAPFireRenderer;
import net.mcreator.crustychunks.client.renderer.LargeBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.LargeFlakProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.LargeHEATFireRenderer;
import net.mcreator.crustychunks.client.renderer.LargeRadarMissileProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.LargeRocketRenderer;
import net.mcreator.crustychunks.client.renderer.LargeSmokeFireRenderer;
import net.mcreator.crustychunks.client.renderer.LargeSolidProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.LargeTorpedoRenderer;
import net.mcreator.crustychunks.client.renderer.MediumBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.MortarerRenderer;
import net.mcreator.crustychunks.client.renderer.NuclearBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.OrdinanceFusionBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.PrototypeHullRenderer;
import net.mcreator.crustychunks.client.renderer.RadarSpearMissileProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.RaidscoutRenderer;
import net.mcreator.crustychunks.client.renderer.ReaperRenderer;
import net.mcreator.crustychunks.client.renderer.RiflerPodRenderer;
import net.mcreator.crustychunks.client.renderer.RiflerRenderer;
import net.mcreator.crustychunks.client.renderer.RocketRenderer;
import net.mcreator.crustychunks.client.renderer.ScoutRenderer;
import net.mcreator.crustychunks.client.renderer.SeatEntityRenderer;
import net.mcreator.crustychunks.client.renderer.SeekerSpearMissileProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.SmallBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.StrikeSpearProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.StrikerRenderer;
import net.mcreator.crustychunks.client.renderer.SuperLargeBombProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.TankFireProjectileRenderer;
import net.mcreator.crustychunks.client.renderer.TorpedoRenderer;
import net.mcreator.crustychunks.client.renderer.WorkerRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT stops Forge's annotation scan from registering this subscriber on a dedicated
 * server, where client-only classes such as ThrownItemRenderer are not available. bus = MOD is
 * required because RegisterRenderers is a mod-bus lifecycle event, so a handler on the game bus
 * would never receive it and no entity would get a renderer.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class CrustyChunksModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// ThrownItemRenderer::new fits the factory parameter because its constructor takes an
		// EntityRendererProvider.Context. Its type bound requires the entity class to implement
		// ItemSupplier, so an entity given this renderer is drawn as the item stack it supplies,
		// shown as a flat sprite turned toward the camera. If an entity's class were changed so
		// that it no longer supplies an item, its line here would stop compiling.
		event.registerEntityRenderer(CrustyChunksModEntities.PARTICLE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.EMBER_PARTICLE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.HV_PARTICLE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALLBULLETFIRE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BULLETFIRE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_BULLET_FIRE_PROJECTILE.get(), ThrownItemRenderer::new);
		// This is the first pairing with a dedicated renderer class. The generic signature of
		// registerEntityRenderer ties the entity type's class to the entity class the renderer
		// accepts. A mismatched pair is therefore rejected at compile time instead of failing with
		// a cast error while rendering.
		event.registerEntityRenderer(CrustyChunksModEntities.TANK_FIRE_PROJECTILE.get(), TankFireProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ARTILLERY_FIRE_PROJECTILE.get(), ArtilleryFireProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ROCKET.get(), RocketRenderer::new);
		// Shared and dedicated entries sit side by side. Whether a type uses ThrownItemRenderer or
		// its own class depends only on the method reference passed on its line. Changing how one
		// entity is drawn means editing just that argument and, for a new class, adding its
		// import.
		event.registerEntityRenderer(CrustyChunksModEntities.HEAT.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_HEAT_FIRE.get(), LargeHEATFireRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_AP_FIRE.get(), LargeAPFireRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GRENADE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.TINYPROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_GRENADE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.HUGE_BULLET_FIRE.get(), ThrownItemRenderer::new);
		// Entity types whose names mention a client bypass still need an entry like any other. The
		// render dispatcher looks up a renderer by entity type for every entity it is asked to
		// draw, whatever that entity is used for.
		event.registerEntityRenderer(CrustyChunksModEntities.SHOCK_CLIENTSIDE_BYPASS.get(), ThrownItemRenderer::new);
		// Each get() resolves the registered EntityType at the moment the event fires. Forge posts
		// this event only after the registries are filled. Moving these calls into a static
		// initialiser or an earlier event would reach types that are not registered yet.
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_BOMB_PROJECTILE.get(), LargeBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SUPER_LARGE_BOMB_PROJECTILE.get(), SuperLargeBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.NUCLEAR_BOMB_PROJECTILE.get(), NuclearBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FIRE_BOMB_PROJECTILE.get(), FireBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.MEDIUM_BOMB_PROJECTILE.get(), MediumBombProjectileRenderer::new);
		// Several effect-style types in this list reuse the item renderer rather than a custom
		// one. They still appear on screen as whatever item stack their entity supplies, so an
		// empty or placeholder stack on the entity side decides what is visible.
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_CLIENT_BYPASS.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_ROCKET.get(), LargeRocketRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_FLAK_PROJECTILE.get(), LargeFlakProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_BOMB_PROJECTILE.get(), SmallBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FLAME_THROWER_EMBER.get(), ThrownItemRenderer::new);
		// Adding a new entity type takes one line here. An entity type with no line gets no
		// renderer from this handler, so the dispatcher has nothing to find when such an entity
		// has to be drawn on the client.
		event.registerEntityRenderer(CrustyChunksModEntities.TORPEDO.get(), TorpedoRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SPLASH_EFFECT_CLIENT_BYPASS.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.INCINDIARY_ROCKET_PROJECTILE.get(), IncindiaryRocketProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ARTILLERY_SOLID_PROJECTILE.get(), ArtillerySolidProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.INCENDIARY_GRENADE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.INCENDIARY_BOTTLE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.MORTAR_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_BULLET_ALT.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DEBRIS.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.PHOSPHORUS_PARTICLE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GENERICLARGE_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FIRE_CLIENT_EFFECT.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_SHELL_FIRE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.TINY_CLIENT_EFFECT.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BREECHING_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.HUGE_FRAGMENT.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GENERIC_LARGE_BULLET_GREEN.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_MORTAR_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_LAUNCHER_PROJECTILE.get(), ThrownItemRenderer::new);
		// Dedicated renderer classes are constructed from the context whenever Forge builds its
		// set of entity renderers, and that set is rebuilt on a resource reload. A renderer should
		// not hold state it expects to survive that rebuild.
		event.registerEntityRenderer(CrustyChunksModEntities.STRIKER.get(), StrikerRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_AI_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.MEDIUM_AI_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.HUGE_AI_BULLET.get(), ThrownItemRenderer::new);
		// One renderer object is created per entity type and used for every entity of that type.
		// Any per-entity visual state belongs on the entity and not in fields of the renderer.
		event.registerEntityRenderer(CrustyChunksModEntities.HUNTER.get(), HunterRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.CLUSTER_ROCKET.get(), ClusterRocketRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DRILL_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_SOLID_PROJECTILE.get(), LargeSolidProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_BULLET_HP.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_BULLET_STEALTH.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.AP_MEDIUM_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.STEALTH_MEDIUM_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_AP_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_STEALTH_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BIRDSHOT_PARTICLE.get(), ThrownItemRenderer::new);
		// The factory is a method reference and is not called here. A constructor that throws
		// fails only when Forge builds the renderers, not at this line. That means a stack trace
		// from a bad renderer points into Forge's renderer creation, not into this method.
		event.registerEntityRenderer(CrustyChunksModEntities.RIFLER.get(), RiflerRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BUNKER_BUSTER_PROJECTILE.get(), BunkerBusterProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GIANT_SHOCK_EXPLOSION_BYPASS.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BLOCK_BUSTER_PROJECTILE.get(), BlockBusterProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FLARE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.AIMER_BEAM.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.JET_EXHAUST_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.NUCLEAR_THERMAL_RAD.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.TOXIC_CLOUD_DETECTOR.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GAS_BOMB_PROJECTILE.get(), GasBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GAS_ARTILLERY_PROJECTILE.get(), GasArtilleryProjectileRenderer::new);
		// Dedicated and shared entries are not grouped by kind. Nothing reads the list by
		// position, so a new entry can go anywhere inside the method without changing the
		// behaviour of any other line.
		event.registerEntityRenderer(CrustyChunksModEntities.IR_MISSILE.get(), IRMissileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.VEHICLE_FLARE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.MORTARER.get(), MortarerRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.COMMANDER.get(), CommanderRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ARTILLERY_WARNING_MARKER.get(), ThrownItemRenderer::new);
		// Every dedicated renderer named here is imported at the top of the file. Renaming or
		// moving one of those classes needs both the import and this method reference updated, or
		// the class fails to compile.
		event.registerEntityRenderer(CrustyChunksModEntities.CIWS.get(), CIWSRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.CLUSTER_BOMB_PROJECTILE.get(), ClusterBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ASSASSIN.get(), AssassinRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.AI_STEALTH_BULLET.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ASSASSINPOD.get(), AssassinpodRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FUSION_HEAT_WAVE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SCOUT.get(), ScoutRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.RAIDSCOUT.get(), RaidscoutRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.WORKER.get(), WorkerRenderer::new);
		// Even an entity type that should look like nothing still needs a registered renderer. The
		// lookup is done the same way for every entity type, so leaving a type out is not a way to
		// hide it.
		event.registerEntityRenderer(CrustyChunksModEntities.SEAT_ENTITY.get(), SeatEntityRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.COMMANDER_POD.get(), CommanderPodRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.RIFLER_POD.get(), RiflerPodRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.EXTRA_LARGE_BULLET_FIRE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_STACK_SMOKE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.REAPER.get(), ReaperRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ORDINANCE_FUSION_BOMB_PROJECTILE.get(), OrdinanceFusionBombProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.BREACHER.get(), BreacherRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FIRE_ARTILLERY_PROJECTILE.get(), FireArtilleryProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.FIRE_SPEAR_ROCKET_PROJECTILE.get(), FireSpearRocketProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SEEKER_SPEAR_MISSILE_PROJECTILE.get(), SeekerSpearMissileProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.STRIKE_SPEAR_PROJECTILE.get(), StrikeSpearProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_FLAK_SHELL_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.MUZZLE_FLASH_PRODUCER.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.RADAR_SPEAR_MISSILE_PROJECTILE.get(), RadarSpearMissileProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.CHAFF.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_RADAR_MISSILE_PROJECTILE.get(), LargeRadarMissileProjectileRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SPACE_THERMAL_RAD_ENTITY.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.THERMAL_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SPACE_FUSION_THERMAL_RAD_ENTITY.get(), ThrownItemRenderer::new);
		// Each entity type is passed separately even where several types are drawn by related
		// renderer classes. The mapping is strictly one entity type to one factory, and several
		// types can share one renderer class, as the ThrownItemRenderer lines show.
		event.registerEntityRenderer(CrustyChunksModEntities.ERADICATOR_TURRET.get(), EradicatorTurretRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.HUGE_HE_BULLET_FIRE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_MUZZLE_FLASH_PRODUCER.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.RADIOACTIVE_CLOUD_DETECTOR.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.IMPACT_GRENADE_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMOKE_IMPACT_GRENADE.get(), ThrownItemRenderer::new);
		// A type such as this one gets its own class while nearby types of a similar name use the
		// item renderer. The choice is made per line and is not inherited from any naming pattern
		// or from neighbouring entries.
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_SMOKE_FIRE.get(), LargeSmokeFireRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.LARGE_TORPEDO.get(), LargeTorpedoRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.CANNON_MUZZLE_FLASH_PRODUCER.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.SMALL_AP_CANNON_FIRE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.GLARE_EFFECT.get(), ThrownItemRenderer::new);
		// Paired hull and turret types are registered as independent entries. Each type resolves
		// only its own renderer here, and nothing in this method links the two renderers or orders
		// them.
		event.registerEntityRenderer(CrustyChunksModEntities.ERADICATOR_HULL.get(), EradicatorHullRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.ERADICATOR_TANK_TURRET.get(), EradicatorTankTurretRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.PROTOTYPE_HULL.get(), PrototypeHullRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DECIMATOR_HULL.get(), DecimatorHullRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DECIMATOR_IFV_TURRET.get(), DecimatorIFVTurretRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DECIMATOR_FLAMER_TURRET.get(), DecimatorFlamerTurretRenderer::new);
		event.registerEntityRenderer(CrustyChunksModEntities.DECIMATOR_SUPPORT_TURRET.get(), DecimatorSupportTurretRenderer::new);
        // The final entries follow the same pattern as the rest: resolve the type with get() and
        // pass the renderer constructor as its factory. Their differing indentation has no effect
        // on behaviour.
        event.registerEntityRenderer(CrustyChunksModEntities.EXPANDED_PARACHUTE.get(), ExpandedParachuteRenderer::new);
        // This is the last registration before the handler returns. After this event, the method
        // has no further part in rendering until Forge fires the event again.
        event.registerEntityRenderer(CrustyChunksModEntities.AI_PARACHUTE.get(), AIParachuteRenderer::new);
	}
}
