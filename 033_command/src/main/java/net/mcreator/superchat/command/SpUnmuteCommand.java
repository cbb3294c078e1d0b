/*
 * Registers /spchat unmute, which lifts existing mutes from one or more player profiles. The
 * enable flag and op level come from Configuespchat when commands are registered, defaulting to
 * enabled at level 2 if the read throws. Each target is checked with MuteManager first. Muted
 * targets are unmuted, reported, notified if online and logged, while the others produce an error
 * line. The return value counts only the profiles actually unmuted.
 */
package net.mcreator.superchat.command;

import com.mojang.authlib.GameProfile;

import java.util.Collection;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SpUnmuteCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        boolean enableUnmute = true;
        int opLevelUnmute = 2;
        // One try covers both reads, so if the flag read fails the level also keeps its default of
        // 2.
        try {
            enableUnmute = Configuespchat.ENABLE_CMD_UNMUTE.get();
            opLevelUnmute = Configuespchat.OP_LEVEL_UNMUTE.get();
        } catch (Exception ignored) {}
        if (!enableUnmute) return;
        final int finalOpLevelUnmute = opLevelUnmute;

        // The permission check sits on the unmute child, leaving the shared spchat root open for
        // the other classes that register under it.
        event.getDispatcher().register(
                Commands.m_82127_("spchat")
                        .then(Commands.m_82127_("unmute").requires(s -> s.m_6761_(finalOpLevelUnmute))
                                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                        .executes(context -> {
                                            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
                                            int success = 0;

                                            for (GameProfile profile : profiles) {
                                                // Checking first means unmute is never called for
                                                // players who aren't muted, and lets them be
                                                // reported with their own error line.
                                                if (MuteManager.isMuted(profile.getId())) {
                                                    MuteManager.unmute(profile.getId());
                                                    success++;

                                                    context.getSource().m_288197_(() -> Component.m_237113_(
                                                            "§a✔ " + profile.getName() + " peut de nouveau parler."), true);

                                                    // ✅ Message au joueur s'il est en ligne
                                                    ServerPlayer onlinePlayer = context.getSource().m_81377_()
                                                            .m_6846_().m_11259_(profile.getId());
                                                    // Offline players are unmuted too; only the chat
                                                    // notice needs them to be online.
                                                    if (onlinePlayer != null) {
                                                        onlinePlayer.m_5661_(Component.m_237113_(
                                                                "§aVous pouvez de nouveau parler."), false);
                                                    }

                                                    ChatLogger.log("UNMUTE",
                                                            context.getSource().m_81368_(),
                                                            profile.getName() + " unmuted");
                                                } else {
                                                    context.getSource().m_81352_(Component.m_237113_(
                                                            "§c" + profile.getName() + " n'est pas réduit au silence."));
                                                }
                                            }

                                            // For three targets of which two are muted, two
                                            // success lines are sent and 2 is returned.
                                            return success;
                                        })))
        );
    }
}
