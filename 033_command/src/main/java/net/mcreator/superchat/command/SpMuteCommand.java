/*
 * Registers /spchat mute, which mutes one or more player profiles for a whole-number duration in
 * seconds, minutes, hours or days. The enable flag and op level are read from Configuespchat when
 * commands are registered, and a failed read keeps the command enabled at level 2. For each target
 * the command records the mute in MuteManager, reports it to the source, tells the player if
 * online and logs it through ChatLogger. Other command classes register their own spchat literals,
 * and the dispatcher merges them into one tree.
 */
package net.mcreator.superchat.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SpMuteCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        // If the command is disabled, nothing is registered, not even the spchat root from this
        // class. Both values share one try, so if the flag read throws the level also stays at 2.
        boolean enableMute = true;
        int opLevelMute = 2;
        try {
            enableMute = Configuespchat.ENABLE_CMD_MUTE.get();
            opLevelMute = Configuespchat.OP_LEVEL_MUTE.get();
        } catch (Exception ignored) {}
        if (!enableMute) return;
        final int finalOpLevelMute = opLevelMute;

        // The permission check sits on the mute node, not on spchat, so the root stays open for
        // the siblings other classes add. The duration must be at least 1, and the unit is a
        // single word.
        event.getDispatcher().register(
                Commands.m_82127_("spchat")
                        .then(Commands.m_82127_("mute").requires(s -> s.m_6761_(finalOpLevelMute))
                                .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82129_("unit", StringArgumentType.word())
                                                        .executes(context -> {
                                                            // Targets are game profiles, so they can include
                                                            // players who are not online.
                                                            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
                                                            int duration = IntegerArgumentType.getInteger(context, "duration");
                                                            String unit = StringArgumentType.getString(context, "unit");

                                                            // matches requires the whole word to fit, so only s,
                                                            // m, h or d pass. "10 m" is accepted; "10 min" is
                                                            // rejected before anyone is muted.
                                                            if (!unit.matches("s|m|h|d")) {
                                                                context.getSource().m_81352_(Component.m_237113_("§cUnité invalide. Utilisez : s (secondes), m (minutes), h (heures), d (jours)"));
                                                                return 0;
                                                            }

                                                            // Example: /spchat mute Steve 10 m calls
                                                            // MuteManager.mute with Steve's UUID, 10 and "m",
                                                            // and the feedback ends with "10m".
                                                            for (GameProfile profile : profiles) {
                                                                MuteManager.mute(profile.getId(), duration, unit);
                                                                context.getSource().m_288197_(() -> Component.m_237113_("§a✔ "
                                                                        + profile.getName() + " réduit au silence pour " + duration + unit), true);

                                                                //  Message au joueur s'il est en ligne
                                                                ServerPlayer onlinePlayer = context.getSource().m_81377_()
                                                                        .m_6846_().m_11259_(profile.getId());
                                                                // Offline targets are still muted; only the direct
                                                                // notice is skipped.
                                                                if (onlinePlayer != null) {
                                                                    onlinePlayer.m_5661_(Component.m_237113_(
                                                                            "§cVous avez été réduit au silence pour " + duration + unit + "."), false);
                                                                }

                                                                // The log records the source's text name as the
                                                                // actor, with the target and duration as the detail.
                                                                ChatLogger.log("MUTE",
                                                                        context.getSource().m_81368_(),
                                                                        profile.getName() + " muted for " + duration + unit);
                                                            }

                                                            // Returns the number of targets, since every one of
                                                            // them was muted above.
                                                            return profiles.size();
                                                        })))))
        );
    }
}
