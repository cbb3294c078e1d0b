/*
 * Boots the mod under Forge. It installs the platform seams, collects every content registration
 * from common code into deferred registers and attaches them to the mod bus. It then sets up the
 * recipe condition serializer, the packet channel and common init, and hooks server, player and
 * command events onto the common journey and command code. Client wiring is added only in a client
 * distribution.
 */
package net.milelor.stagecoach.forge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.StagecoachCommands;
import net.milelor.stagecoach.StagecoachRegistry;
import net.milelor.stagecoach.platform.Platform;
import net.milelor.stagecoach.platform.Registrar;
import net.milelor.stagecoach.travel.JourneyManager;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Forge entry point: bootstraps the platform seams, registers content and network via
 * {@link ForgeNetwork}, and routes FML/Forge events to the loader-agnostic common code.
 */
@Mod("stagecoach")
public final class ForgeStagecoach {

    public ForgeStagecoach(FMLJavaModLoadingContext context) {
        // Installed first so that any Platform call made by the registration and init steps below
        // finds an implementation.
        Platform.install(new ForgePlatform());
        IEventBus modBus = context.getModEventBus();
        // Holds one deferred register per registry key, created on first use. The linked map keeps
        // them in the order their keys were first seen, which is also the order they are attached
        // to the mod bus.
        Map<ResourceKey<?>, DeferredRegister<?>> registers = new LinkedHashMap<>();
        StagecoachRegistry.register(new Registrar() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation id,
                    Supplier<? extends T> factory) {
                // The raw cast is needed because the map holds wildcard-typed registers. Each key
                // only ever maps to a register created for that same key, so the element type
                // matches.
                DeferredRegister<T> register = (DeferredRegister) registers.computeIfAbsent(key,
                        k -> DeferredRegister.create(key, "stagecoach"));
                // Only the id's path is used. The namespace always comes from the mod id given to
                // DeferredRegister.create, so an id whose path is coach registers as
                // stagecoach:coach.
                register.register(id.m_135815_(), factory);
            }
        });
        // Attaching happens during construction, after StagecoachRegistry has queued every entry,
        // so the queued factories run when the registry events fire.
        for (DeferredRegister<?> register : registers.values()) {
            register.register(modBus);
        }
        CraftingHelper.register(ForgeTfcCondition.SERIALIZER);
        ForgeNetwork.init();
        Stagecoach.init();

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener(ForgeStagecoach::onBreak);
        bus.addListener(ForgeStagecoach::onServerTick);
        bus.addListener(ForgeStagecoach::onLogin);
        bus.addListener(ForgeStagecoach::onLogout);
        bus.addListener(ForgeStagecoach::onStopping);
        bus.addListener(ForgeStagecoach::onStopped);
        bus.addListener(ForgeStagecoach::onRespawn);
        bus.addListener(ForgeStagecoach::onAttacked);
        bus.addListener(ForgeStagecoach::onCommands);

        // Client setup runs only in a client distribution, so client-only classes stay unloaded on
        // a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeStagecoachClient.init(context);
        }
    }

    private static void onBreak(BlockEvent.BreakEvent event) {
        // Breaks in accessors that are not a Level pass through untouched. When common code
        // returns false, the break is cancelled.
        if (event.getLevel() instanceof Level world
                && !Stagecoach.onBreakAttempt(world, event.getPlayer(), event.getPos(), event.getState())) {
            event.setCanceled(true);
        }
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both phases, so filtering on the end phase advances journeys
        // exactly once per tick.
        if (event.phase == TickEvent.Phase.END) {
            JourneyManager.onServerTick(ServerLifecycleHooks.getCurrentServer());
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) JourneyManager.onPlayerJoin(player);
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out goes through the same removal path JourneyManager uses for a player leaving.
        if (event.getEntity() instanceof ServerPlayer player) JourneyManager.onRemoved(player);
    }

    private static void onStopping(ServerStoppingEvent event) {
        JourneyManager.onServerStopping(event.getServer());
    }

    private static void onStopped(ServerStoppedEvent event) {
        JourneyManager.onServerStopped();
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // isEndConquered is true when the respawn follows leaving the End, not a death.
            JourneyManager.onRespawn(player, event.isEndConquered());
        }
    }

    private static void onAttacked(LivingAttackEvent event) {
        // Receives every attacked living entity, players or not, with its damage source. The event
        // is never cancelled here.
        JourneyManager.onDamaged(event.getEntity(), event.getSource());
    }

    private static void onCommands(RegisterCommandsEvent event) {
        StagecoachCommands.register(event.getDispatcher());
    }
}
