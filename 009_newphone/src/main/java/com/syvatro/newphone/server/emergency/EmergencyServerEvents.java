/*
 * Registers the mphone operator commands and forwards player and server lifecycle events to the
 * EmergencyDispatchManager looked up for the player's or event's server. Role changes are stored
 * in EmergencyRoleSavedData, then the matching tablets are handed out, and finally one responder
 * revalidation runs for the whole batch. The server tick drives the manager's periodic work.
 * Server shutdown discards the manager, so the next server start gets a fresh one.
 */
package com.syvatro.newphone.server.emergency;

import com.syvatro.newphone.NewPhone;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.server.data.EmergencyRoleSavedData;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EmergencyServerEvents {
    private EmergencyServerEvents() {
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // The resulting tree is "mphone role set <targets> <role>" plus "mphone demo police" and
        // "mphone demo ems". The requires predicate on the mphone root gates every branch below
        // it.
        var targets = EntityArgument.m_91470_();
        var roleArgument = Commands.m_82129_("role", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(List.of("police", "ems", "both", "none"), builder))
                .executes(context -> setRole(
                        EntityArgument.m_91477_(context, "targets"),
                        StringArgumentType.getString(context, "role")
                ));

        var targetsArgument = Commands.m_82129_("targets", targets)
                .then(roleArgument);

        var roleCommand = Commands.m_82127_("role")
                .then(Commands.m_82127_("set")
                        .then(targetsArgument));

        var demo = Commands.m_82127_("demo")
                .then(Commands.m_82127_("police")
                        .executes(context -> createPoliceDemo(context.getSource().m_81375_())))
                .then(Commands.m_82127_("ems")
                        .executes(context -> createEmsDemo(context.getSource().m_81375_())));

        event.getDispatcher().register(Commands.m_82127_("mphone")
                .requires(source -> source.m_6761_(2))
                .then(roleCommand)
                .then(demo));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer entities are forwarded, so other living deaths and non-server player
        // entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            EmergencyDispatchManager.get(player.f_8924_).handlePlayerLogin(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EmergencyDispatchManager.get(player.f_8924_).handlePlayerLogout(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EmergencyDispatchManager.get(player.f_8924_).handlePlayerDeath(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Dispatch logic runs once every 20 ticks (one second).
        if (event.phase == TickEvent.Phase.END
                && event.getServer().m_129921_() % 20 == 0) {
            EmergencyDispatchManager.get(event.getServer()).tick();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Dropping the manager here means state held by the manager does not outlive the server it
        // was created for.
        EmergencyDispatchManager.discard(event.getServer());
    }

    private static int setRole(Collection<ServerPlayer> players, String input) {
        // Input is trimmed and lower-cased, so " Both " becomes "both" and selects all services. A
        // null or unknown word yields null services.
        String normalized = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        EnumSet<EmergencyService> services = switch (normalized) {
            case "police" -> EnumSet.of(EmergencyService.POLICE);
            case "ems" -> EnumSet.of(EmergencyService.EMS);
            case "both" -> EnumSet.allOf(EmergencyService.class);
            case "none" -> EnumSet.noneOf(EmergencyService.class);
            default -> null;
        };
        // Returning 0 here leaves all stored data untouched. The empty check also protects the
        // iterator().next() call below.
        if (services == null || players.isEmpty()) {
            return 0;
        }

        for (ServerPlayer player : players) {
            EmergencyRoleSavedData.get(player.f_8924_).setServices(player.m_20148_(), services);
            // Tablets are only added for granted services. Switching a player to "none" stores an
            // empty set but takes no tablet away.
            if (services.contains(EmergencyService.POLICE)) {
                issueIfMissing(player, NewPhone.POLICE_TABLET.get());
            }
            if (services.contains(EmergencyService.EMS)) {
                issueIfMissing(player, NewPhone.EMS_TABLET.get());
            }
            player.m_213846_(Component.m_237110_("command.newphone.role.updated", new Object[]{normalized}));
        }

        // Revalidation runs once, after every player's services are stored, so it sees the
        // complete batch. The manager is reached through the first player's f_8924_.
        ServerPlayer first = players.iterator().next();
        EmergencyDispatchManager manager = EmergencyDispatchManager.get(first.f_8924_);
        manager.revalidateRespondersAndSync();
        // The command result is the number of players whose role was set.
        return players.size();
    }

    private static int createPoliceDemo(ServerPlayer caller) {
        // The count returned by the manager is both shown to the caller and used as the command's
        // result.
        int created = EmergencyDispatchManager.get(caller.f_8924_).createPoliceDemo(caller);
        caller.m_213846_(Component.m_237110_("command.newphone.demo.police", new Object[]{created}));
        return created;
    }

    private static int createEmsDemo(ServerPlayer caller) {
        int created = EmergencyDispatchManager.get(caller.f_8924_).createEmsDemo(caller);
        caller.m_213846_(Component.m_237110_("command.newphone.demo.ems", new Object[]{created}));
        return created;
    }

    private static void issueIfMissing(ServerPlayer player, Item item) {
        boolean hasItem = false;
        // Every inventory slot is scanned, stopping at the first stack that matches the item, so a
        // player never gets a duplicate tablet.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(item)) {
                hasItem = true;
                break;
            }
        }

        if (!hasItem) {
            ItemStack stack = new ItemStack(item);
            // If m_36054_ reports that the stack could not be added to the inventory, m_36176_ is
            // called with the same stack and false instead, so the tablet is still handed out.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }
}
