/*
 * Forge listeners pass logins, logouts, chat messages and player-issued commands to ChatLogger,
 * each with the string from the player's m_6302_(). Only events whose entity or command source is
 * a ServerPlayer are logged. Chat runs at LOWEST priority, and the annotation does not set
 * receiveCanceled. So when ChatInteractionHandler's default-priority listener cancels the event,
 * this listener is not called for it.
 */
package net.mcreator.superchat.command;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ChatEventsHandler {

    // Connexion
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChatLogger.logConnection(player.m_6302_(), true);
        }
    }

    // Déconnexion
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChatLogger.logConnection(player.m_6302_(), false);
        }
    }

    // Messages
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player != null) {
            String displayName = player.m_6302_();
            ChatLogger.logChat(displayName, event.getRawText());
        }
    }

    // Commandes
    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // The instanceof check drops any source whose m_81373_() result is not a ServerPlayer,
        // including null, so those commands are never logged.
        if (((CommandSourceStack) event.getParseResults().getContext().getSource()).m_81373_() instanceof ServerPlayer player) {
            // getString() returns the whole input line with its arguments. logCommand strips a
            // leading slash from it and filters on the first word.
            String commandFull = event.getParseResults().getReader().getString();
            String displayName = player.m_6302_();
            ChatLogger.logCommand(displayName, commandFull);
        }
    }
}
