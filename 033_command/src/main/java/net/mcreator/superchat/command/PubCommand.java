/*
 * Registers a /pub command that lets a player broadcast a framed announcement to every online
 * player. The enable flag and required op level are read from Configuespchat once, when commands
 * are registered. The cooldown, prefix and colour are read again on every run. A run goes in this
 * order: the MuteManager check, a per-player cooldown kept in the static LAST_PUB map, building
 * four chat lines, broadcasting them through the server's player list, and logging through
 * ChatLogger. If reading a config value throws, the hard-coded default stays in place.
 */
package net.mcreator.superchat.command;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class PubCommand {

    // Dictionnaire pour stocker le dernier envoi (UUID -> Timestamp)
    private static final Map<UUID, Long> LAST_PUB = new HashMap<>();

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // If the flag is false, /pub is never added to the dispatcher until the next registration
        // event. A failed read leaves the command enabled.
        boolean enabled = true;
        try { enabled = Configuespchat.ENABLE_CMD_PUB.get(); } catch (Exception ignored) {}
        if (!enabled) return;

        // Falls back to level 0 when the config can't be read. The final copy exists because the
        // requires lambda can only capture effectively final locals.
        int opLevel = 0;
        try { opLevel = Configuespchat.OP_LEVEL_PUB.get(); } catch (Exception ignored) {}
        final int finalOpLevel = opLevel;

        // The requires predicate tests each source against the configured level, so sources that
        // fail it can't use /pub. The message argument takes the rest of the input.
        event.getDispatcher().register(
                Commands.m_82127_("pub")
                        .requires(s -> s.m_6761_(finalOpLevel))
                        .then(Commands.m_82129_("message", MessageArgument.m_96832_())
                                .executes(ctx -> {
                                    // The sender has to be a player, because the UUID, name and
                                    // chat feedback below all come from it.
                                    ServerPlayer sender = ctx.getSource().m_81375_();

                                    // Muted players are turned away before the cooldown check, so
                                    // a muted attempt never uses up the cooldown.
                                    if (MuteManager.isMuted(sender.m_20148_())) {
                                        sender.m_5661_(Component.m_237113_("§cYou are muted and cannot use /pub."), false);
                                        return 0;
                                    }

                                    // Vérification du délai (Cooldown) EN MINUTES
                                    int cooldownMinutes = 20; // Valeur par défaut (20 min)
                                    // This is read on every run, so a changed cooldown applies
                                    // without re-registering. A value of zero or less turns the
                                    // cooldown off.
                                    try {
                                        cooldownMinutes = Configuespchat.PUB_COOLDOWN_MINUTES.get();
                                    } catch (Exception ignored) {}

                                    // Senders that pass the level-2 check skip the cooldown and
                                    // never get a timestamp recorded.
                                    if (cooldownMinutes > 0 && !sender.m_20310_(2)) {
                                        long now = System.currentTimeMillis();
                                        // A sender with no entry gets 0, so the elapsed time is
                                        // huge and the first use always passes.
                                        long last = LAST_PUB.getOrDefault(sender.m_20148_(), 0L);
                                        
                                        // On divise par 60000 pour avoir le résultat en minutes
                                        long elapsedMin = (now - last) / 60000;

                                        // Only whole minutes count. With a 20-minute cooldown and
                                        // 19 min 59 s elapsed, elapsedMin is 19 and the message
                                        // says 1 minute remains. At 5 min 30 s elapsedMin is 5 and
                                        // the message says 15.
                                        if (elapsedMin < cooldownMinutes) {
                                            long remaining = cooldownMinutes - elapsedMin;
                                            sender.m_5661_(Component.m_237113_(
                                                "§cYou must wait §e" + remaining + " minute(s) §cbefore using /pub again."
                                            ), false);
                                            // Returning 0 without touching LAST_PUB keeps the
                                            // original timestamp, so repeated attempts don't
                                            // extend the wait.
                                            return 0;
                                        }
                                        // Mise à jour du timestamp
                                        LAST_PUB.put(sender.m_20148_(), now);
                                    }

                                    // The argument is flattened to plain text here before it is
                                    // wrapped in the new components below.
                                    String message = MessageArgument.m_96835_(ctx, "message").getString();
                                    String senderName = sender.m_6302_(); 

                                    // The defaults survive only if a read throws. If PUB_PREFIX
                                    // reads fine and PUB_COLOR then throws, the configured prefix
                                    // is kept with the default colour.
                                    String prefix = "§6§l📢 [ANNOUNCEMENT]";
                                    String color = "§6§l";
                                    try {
                                        prefix = Configuespchat.PUB_PREFIX.get();
                                        color = Configuespchat.PUB_COLOR.get();
                                    } catch (Exception ignored) {}

                                    String separator = "§8§m══════════════════════════════";

                                    Component line1 = Component.m_237113_(separator);
                                    // The §f after the prefix turns the sender's name white. The
                                    // configured colour codes are put in front of the message
                                    // text.
                                    Component line2 = Component.m_237113_(prefix + " §f" + senderName);
                                    Component line3 = Component.m_237113_(color + message);
                                    Component line4 = Component.m_237113_(separator);

                                    // With no running server nothing is broadcast, but the log
                                    // entry and the success return below still happen.
                                    if (ServerLifecycleHooks.getCurrentServer() != null) {
                                        PlayerList playerList = ServerLifecycleHooks.getCurrentServer().m_6846_();
                                        // The four lines go out in this order, so the announcement
                                        // appears between the two separator lines.
                                        playerList.m_240416_(line1, false);
                                        playerList.m_240416_(line2, false);
                                        playerList.m_240416_(line3, false);
                                        playerList.m_240416_(line4, false);
                                    }

                                    // The message is logged under the PUB tag with the sender's
                                    // name as the actor.
                                    ChatLogger.log("PUB", senderName, message);
                                    return 1;
                                })
                        )
        );
    }
}
