/*
 * Registers a player-to-player teleport request flow built around three private static collections
 * that only these command handlers touch. /tpa records a pending request keyed by the target,
 * after refusing self-requests, targets who have opted out and senders still on cooldown. /tpayes
 * and /tpano each remove that entry, then either move the sender or report the denial. /tpaoff
 * toggles the caller's opt-out set membership and drops any request waiting for them. Each target
 * holds at most one pending request, and entries leave the map only through these commands.
 */
package net.mcreator.superchat.command;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class TpaCommand {

    // Stores pending requests: Target UUID -> Sender UUID
    private static final Map<UUID, UUID> PENDING_REQUESTS = new HashMap<>();
    
    // Stores last usage timestamp: Sender UUID -> Timestamp (ms)
    private static final Map<UUID, Long> TPA_COOLDOWN = new HashMap<>();

    // Player UUIDs that have disabled incoming TPA requests
    private static final Set<UUID> TPA_DISABLED_PLAYERS = new HashSet<>();

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // If reading the config throws, the flag stays true. When it is false, none of the four
        // commands are registered, so /tpayes, /tpano and /tpaoff vanish along with /tpa.
        boolean enabled = true;
        try {
            enabled = Configuespchat.ENABLE_CMD_TPA.get();
        } catch (Exception e) {}

        if (!enabled) return;

        // Read TPA op level from config (default 0 = everyone)
        int opLevel = 0;
        // Falls back to 0 if the config read throws. Only /tpa gets this requirement below; the
        // other three commands have no requirement attached.
        try {
            opLevel = Configuespchat.OP_LEVEL_TPA.get();
        } catch (Exception e) {}

        // Lambdas may only capture effectively final locals, and opLevel is reassigned inside the
        // try, so it is copied here.
        final int finalOpLevel = opLevel;

        // /tpa <player> — sends a TPA request
        event.getDispatcher().register(
            Commands.m_82127_("tpa")
                .requires(s -> s.m_6761_(finalOpLevel))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                .executes(ctx -> {
                    ServerPlayer sender = ctx.getSource().m_81375_();
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");

                    // Players are compared by their UUID values rather than by object identity.
                    if (sender.m_20148_().equals(target.m_20148_())) {
                        ctx.getSource().m_81352_(Component.m_237113_("§cYou cannot teleport to yourself."));
                        return 0;
                    }

                    // ── Check if target has disabled TPA requests ──
                    if (TPA_DISABLED_PLAYERS.contains(target.m_20148_())) {
                        ctx.getSource().m_81352_(Component.m_237113_(
                            "§c" + target.m_6302_() + " is currently ignoring TPA requests."));
                        return 0;
                    }

                    // ── Cooldown check ──
                    int cooldownSeconds = 60;
                    // Defaults to 60 if the config read throws. A value of zero or below skips the
                    // whole cooldown block below.
                    try {
                        cooldownSeconds = Configuespchat.TPA_COOLDOWN_SECONDS.get();
                    } catch (Exception e) {}

                    // Admins bypass cooldown (OP level 2+)
                    if (cooldownSeconds > 0 && !sender.m_20310_(2)) {
                        long now = System.currentTimeMillis();
                        long last = TPA_COOLDOWN.getOrDefault(sender.m_20148_(), 0L);
                        // A first-time sender gets the default of 0, so elapsed time is huge and
                        // passes. Integer division truncates: a request sent 45.9 s ago gives
                        // elapsedSec 45, and with a 60 s cooldown the message shows 15 seconds
                        // remaining.
                        long elapsedSec = (now - last) / 1000L;

                        // The comparison is strict, so at exactly cooldownSeconds elapsed the
                        // request is allowed.
                        if (elapsedSec < cooldownSeconds) {
                            long remaining = cooldownSeconds - elapsedSec;
                            ctx.getSource().m_81352_(Component.m_237113_("§cYou must wait §e" + remaining + " second(s) §cbefore sending another TPA request."));
                            return 0;
                        }
                    }

                    // ── Store the request ──
                    PENDING_REQUESTS.put(target.m_20148_(), sender.m_20148_());
                    // The timestamp is written only after every check has passed, and also for
                    // players who skipped the cooldown check.
                    TPA_COOLDOWN.put(sender.m_20148_(), System.currentTimeMillis());

                    // Notify Sender
                    sender.m_5661_(Component.m_237113_("§aTPA request sent to §e" + target.m_6302_() + "§a."), false);

                    // Notify Target with interactive buttons
                    MutableComponent message = Component.m_237113_("§e" + sender.m_6302_() + " §7has requested to teleport to you.\n");
                    
                    // Button: Accept
                    MutableComponent acceptBtn = Component.m_237113_("§a§l[ACCEPT] ")
                        .m_130938_(style -> style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpayes"))
                                                  .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§7Click to accept teleportation"))));
                    
                    // Button: Deny
                    MutableComponent denyBtn = Component.m_237113_("§c§l[DENY]")
                        .m_130938_(style -> style.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpano"))
                                                  .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("§7Click to deny teleportation"))));

                    // Accept is appended before deny. Both buttons run a plain command that acts
                    // on whatever request is pending when clicked, which may be a newer request
                    // than the one in this message.
                    message.m_7220_(acceptBtn).m_7220_(denyBtn);
                    
                    target.m_5661_(message, false);

                    // Log the request
                    ChatLogger.log("TPA_REQUEST", sender.m_6302_(), "Requested teleport to " + target.m_6302_());

                    // Brigadier treats the returned int as the command result: 1 here for success,
                    // and 0 on each early exit above.
                    return 1;
                })));

        // /tpayes — Target accepts the request
        event.getDispatcher().register(
            Commands.m_82127_("tpayes")
                .executes(ctx -> {
                    ServerPlayer target = ctx.getSource().m_81375_();
                    // The request is removed before any other check, so it is consumed even if the
                    // sender turns out to be offline below.
                    UUID senderUuid = PENDING_REQUESTS.remove(target.m_20148_());

                    if (senderUuid == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§cYou do not have any pending TPA requests."));
                        return 0;
                    }

                    // Resolves the stored UUID against the server's current player list. A null
                    // result means the sender is no longer connected.
                    ServerPlayer sender = ctx.getSource().m_81377_().m_6846_().m_11259_(senderUuid);
                    if (sender == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§cThe player who sent the request is no longer online."));
                        return 0;
                    }

                    // Execute Teleport
                    sender.m_8999_(target.m_284548_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target.m_146908_(), target.m_146909_());

                    sender.m_5661_(Component.m_237113_("§aYour TPA request was accepted. Teleporting..."), false);
                    target.m_5661_(Component.m_237113_("§aYou accepted §e" + sender.m_6302_() + "§a's teleportation request."), false);

                    // Log the acceptance
                    ChatLogger.log("TPA_ACCEPT", target.m_6302_(), "Accepted request from " + sender.m_6302_());

                    return 1;
                }));

        // /tpano — Target denies the request
        event.getDispatcher().register(
            Commands.m_82127_("tpano")
                .executes(ctx -> {
                    ServerPlayer target = ctx.getSource().m_81375_();
                    // As with acceptance, the entry is consumed up front, so a second /tpano
                    // reports that there is no pending request.
                    UUID senderUuid = PENDING_REQUESTS.remove(target.m_20148_());

                    if (senderUuid == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§cYou do not have any pending TPA requests."));
                        return 0;
                    }

                    ServerPlayer sender = ctx.getSource().m_81377_().m_6846_().m_11259_(senderUuid);
                    // Denial still succeeds when the sender has left. Only the notice to the
                    // sender is skipped, and the names fall back to "the player" and "Unknown".
                    if (sender != null) {
                        sender.m_5661_(Component.m_237113_("§cYour TPA request to §e" + target.m_6302_() + " §cwas denied."), false);
                    }

                    target.m_5661_(Component.m_237113_("§cYou denied §e" + (sender != null ? sender.m_6302_() : "the player") + "§c's request."), false);

                    // Log the denial
                    ChatLogger.log("TPA_DENY", target.m_6302_(), "Denied request from " + (sender != null ? sender.m_6302_() : "Unknown"));

                    return 1;
                }));

        // /tpaoff — Toggle incoming TPA requests on/off
        event.getDispatcher().register(
            Commands.m_82127_("tpaoff")
                .executes(ctx -> {
                    net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                    java.util.UUID uuid = player.m_20148_();

                    // Despite its name, /tpaoff is a toggle: a second call re-enables incoming
                    // requests.
                    if (TPA_DISABLED_PLAYERS.contains(uuid)) {
                        // Currently disabled → re-enable
                        TPA_DISABLED_PLAYERS.remove(uuid);
                        player.m_5661_(Component.m_237113_(
                            "§a✔ Incoming TPA requests are now §2ENABLED§a."), false);
                    } else {
                        // Currently enabled → disable
                        TPA_DISABLED_PLAYERS.add(uuid);
                        // Drop any pending request for this player
                        PENDING_REQUESTS.remove(uuid);
                        player.m_5661_(Component.m_237113_(
                            "§c✔ Incoming TPA requests are now §4DISABLED§c."), false);
                    }
                    // Both branches report success, so callers cannot tell from the result which
                    // state was set.
                    return 1;
                }));
    }
}
