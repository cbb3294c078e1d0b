/*
 * Sets the mod up and drives its server-side upkeep. The constructor attaches the content
 * registers to the mod event bus, sets up networking and the common config, then registers this
 * instance on the game event bus. At the end of every server tick it runs the long-range drone and
 * drone-link logic. Every 20 ticks it walks all levels and keeps the chunks under airborne Shahed
 * and drone entities ticking. Once the server has started, a world-map scan of the overworld
 * begins.
 */
package dev.weltedor.skyfront;

import dev.weltedor.skyfront.block.ModBlocks;
import dev.weltedor.skyfront.block.entity.ModBlockEntities;
import dev.weltedor.skyfront.command.SkyfrontCommand;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.DroneLinks;
import dev.weltedor.skyfront.drone.DroneLongRange;
import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.entity.ModEntities;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.item.ModCreativeTabs;
import dev.weltedor.skyfront.item.ModItems;
import dev.weltedor.skyfront.network.NetworkHandler;
import dev.weltedor.skyfront.particle.ModParticles;
import dev.weltedor.skyfront.sound.ModSounds;
import dev.weltedor.skyfront.util.ChunkLoadHelper;
import dev.weltedor.skyfront.worldmap.WorldMapScanner;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(SkyfrontMod.MOD_ID)
public class SkyfrontMod {
    public static final String MOD_ID = "sfw";

    public SkyfrontMod() {
        // This mod-specific bus carries registry and lifecycle events, unlike the global
        // MinecraftForge.EVENT_BUS used at the end of the constructor, so the registers must be
        // attached here during construction.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModEntities.register(bus);
        ModSounds.register(bus);
        ModItems.register(bus);
        ModBlocks.register(bus);

        ModBlockEntities.register(bus);

        ModCreativeTabs.register(bus);
        ModParticles.PARTICLES.register(bus);
        DroneMod.register(bus);

        bus.addListener(this::commonSetup);
        NetworkHandler.register();
        // The spec is loaded as a COMMON config from the named file; values such as SIREN_RANGE
        // that the siren block reads come from it.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SkyfrontConfig.SPEC, "skyfront-common.toml");
        // Registering the instance is what makes the @SubscribeEvent methods below receive
        // game-bus events; commonSetup is wired to the mod bus separately above.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        SkyfrontCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases, so without this filter the drone
        // logic would run twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        DroneLongRange.serverTick(event.getServer());
        DroneLinks.serverTick(event.getServer());

        // Once per second, keep the chunks of flying drones ticking
        if (event.getServer().m_129921_() % 20 != 0) return;
        // Covers every loaded dimension, not just the overworld.
        for (ServerLevel level : event.getServer().m_129785_()) {
            // Only live Shahed that are not parked are counted, so parked ones are left to unload
            // normally.
            for (ShahedEntity d : level.m_143280_(ModEntities.SHAHED.get(),
                    e -> e.m_6084_() && !e.isParked())) {
                ChunkLoadHelper.keepTicking(level, d.m_146902_());
            }
            // Matching by class with a type test also picks up subclasses of DroneEntity; grounded
            // drones are skipped.
            for (DroneEntity d : level.m_143280_(
                    EntityTypeTest.m_156916_(DroneEntity.class),
                    e -> e.m_6084_() && !e.isGrounded())) {
                ChunkLoadHelper.keepTicking(level, d.m_146902_());
            }
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The lookup can return null, hence the guard; only the overworld is scanned, and other
        // dimensions are never passed to the scanner here.
        ServerLevel overworld = event.getServer().m_129880_(Level.f_46428_);
        if (overworld != null) {
            WorldMapScanner.getInstance().startScan(overworld);
        }
    }
}
