/*
 * Registers /msg, /tell and /w, which share one command tree shape and all deliver through
 * sendPrivateMessage. It also registers /r, which replies to whoever the sender last exchanged a
 * message with. sendPrivateMessage refuses muted senders, builds both players' lines from the
 * configured formats and attaches a click that suggests a reply. It then records each player as
 * the other's partner in LAST_MSG_PARTNER, the map /r reads.
 */
package net.mcreator.superchat.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.MessageArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class PrivateMessageHandler {
    /**
     * Maps each player's UUID to the UUID of their last message partner, set in both directions
     * per message. This class only ever overwrites entries and never removes them.
     */
    public static final Map<UUID, UUID> LAST_MSG_PARTNER = new HashMap<>();

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The double cast adapts the builder to the type register expects. The tree is the
        // literal, then a target argument, then a message argument, and it executes only when both
        // arguments are given.
        event.getDispatcher().register((LiteralArgumentBuilder<CommandSourceStack>) (Object) Commands.m_82127_("msg")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", MessageArgument.m_96832_())
                                .executes(ctx -> {
                                    ServerPlayer sender = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                    String message = MessageArgument.m_96835_(ctx, "message").getString();
                                    sendPrivateMessage(sender, target, message);
                                    // Returning 1 reports one success to Brigadier. The same body
                                    // is repeated for /tell and /w, so a change to one alias has
                                    // to be copied to the others.
                                    return 1;
                                })
                        )
                )
        );

        event.getDispatcher().register((LiteralArgumentBuilder<CommandSourceStack>) (Object) Commands.m_82127_("tell")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", MessageArgument.m_96832_())
                                .executes(ctx -> {
                                    ServerPlayer sender = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                    String message = MessageArgument.m_96835_(ctx, "message").getString();
                                    sendPrivateMessage(sender, target, message);
                                    return 1;
                                })
                        )
                )
        );

        event.getDispatcher().register((LiteralArgumentBuilder<CommandSourceStack>) (Object) Commands.m_82127_("w")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("message", MessageArgument.m_96832_())
                                .executes(ctx -> {
                                    ServerPlayer sender = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                    String message = MessageArgument.m_96835_(ctx, "message").getString();
                                    sendPrivateMessage(sender, target, message);
                                    return 1;
                                })
                        )
                )
        );

        event.getDispatcher().register((LiteralArgumentBuilder<CommandSourceStack>) (Object) Commands.m_82127_("r")
                .then(Commands.m_82129_("message", MessageArgument.m_96832_())
                        .executes(ctx -> {
                            ServerPlayer sender = ctx.getSource().m_81375_();
                            // Keyed by the sender's UUID; only a prior message in either direction
                            // creates an entry.
                            UUID partnerId = LAST_MSG_PARTNER.get(sender.m_20148_());
                            if (partnerId == null) {
                                sender.m_5661_(Component.m_237113_("§cYou have no one to reply to."), false);
                                return 0;
                            }
                            ServerPlayer target = null;
                            // A null from the lookup, or no running server at all, ends with the
                            // 'no longer online' notice and result 0.
                            if (ServerLifecycleHooks.getCurrentServer() != null) {
                                target = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(partnerId);
                            }
                            if (target == null) {
                                sender.m_5661_(Component.m_237113_("§cThis player is no longer online."), false);
                                return 0;
                            }
                            String message = MessageArgument.m_96835_(ctx, "message").getString();
                            sendPrivateMessage(sender, target, message);
                            return 1;
                        })
                )
        );
    }

    /**
     * This mute check applies to every alias, including /r, independently of MuteHandler's
     * blacklist. A muted sender gets a notice, and nothing is delivered, recorded or logged.
     */
    public static void sendPrivateMessage(ServerPlayer sender, ServerPlayer target, String message) {
        if (MuteManager.isMuted(sender.m_20148_())) {
            sender.m_5661_(Component.m_237113_("§cYou are muted and cannot send private messages."), false);
            return;
        }

        String senderName = sender.m_6302_();
        String targetName = target.m_6302_();

        // Built-in formats are used if reading either supplier throws, such as when the config
        // failed to initialise. If only the receiver read fails, the sender format has already
        // been replaced.
        String senderFormat = "§8[§dYou §8→ §d%target%§8] §f%message%";
        String receiverFormat = "§8[§b%sender% §8→ §bYou§8] §f%message%";
        try {
            senderFormat = Configuespchat.MSG_FORMAT_SENDER.get();
            receiverFormat = Configuespchat.MSG_FORMAT_RECEIVER.get();
        } catch (Exception ignored) {}

        // %message% is replaced last, so placeholder text typed inside the message stays literal:
        // 'see %target%' is not expanded.
        String toSender = senderFormat.replace("%sender%", senderName).replace("%target%", targetName).replace("%message%", message);
        String toReceiver = receiverFormat.replace("%sender%", senderName).replace("%target%", targetName).replace("%message%", message);

        // Suggests a reply to the sender, while the sender's own line suggests a new message to
        // the target.
        String replyCmd = "/msg " + senderName + " ";

        // SUGGEST_COMMAND fills the clicker's chat input with the text instead of running it, so
        // each side can type a reply before sending.
        Component senderComponent = Component.m_237113_(toSender).m_130938_(style ->
                style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/msg " + targetName + " "))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§bClick to reply to §f" + targetName)))
        );

        Component receiverComponent = Component.m_237113_(toReceiver).m_130938_(style ->
                style.m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, replyCmd))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§bClick to reply to §f" + senderName)))
        );

        sender.m_5661_(senderComponent, false);
        target.m_5661_(receiverComponent, false);

        // Both directions are recorded so either player can use /r next; a player who messages
        // themselves maps to themselves.
        LAST_MSG_PARTNER.put(sender.m_20148_(), target.m_20148_());
        LAST_MSG_PARTNER.put(target.m_20148_(), sender.m_20148_());

        // Logged only after delivery, with the tag MSG and the arrow-prefixed target name in the
        // detail text.
        ChatLogger.log("MSG", senderName, "→ " + targetName + ": " + message);
    }
}
