/*
 * Registers /spchat tempban and /spchat untempban on one spchat literal, adding each child only if
 * its config flag allows it. Tempban checks the unit, records each target with BanManager, reports
 * and logs the ban, and sends any online target the ban text through its connection. Untempban
 * checks BanManager for each target, lifts only bans that exist and counts them. Flags and op
 * levels are read once per registration. If a read fails, both commands stay enabled at level 2.
 */
package net.mcreator.superchat.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SpTempBanCommand {

    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        boolean enableTempBan = true;
        boolean enableUnTempBan = true;
        // Both flags share one try, so if the second read throws, the first value that was read is
        // kept.
        try {
            enableTempBan = Configuespchat.ENABLE_CMD_TEMPBAN.get();
            enableUnTempBan = Configuespchat.ENABLE_CMD_UNTEMPBAN.get();
        } catch (Exception ignored) {}

        // With both commands disabled, this class registers no spchat node at all.
        if (!enableTempBan && !enableUnTempBan) return;

        // Children are attached to this builder only when enabled, and it is registered once at
        // the end.
        LiteralArgumentBuilder<CommandSourceStack> baseCommand = Commands.m_82127_("spchat");

        // --- tempban ---
        if (enableTempBan) {
            // Each child reads its own level only when it is enabled, and the lambda needs the
            // final copy.
            int opLevelTempBan = 2;
            try { opLevelTempBan = Configuespchat.OP_LEVEL_TEMPBAN.get(); } catch (Exception ignored) {}
            final int finalOpLevelTempBan = opLevelTempBan;

            baseCommand.then(
                Commands.m_82127_("tempban")
                    .requires(s -> s.m_6761_(finalOpLevelTempBan))
                    .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                            .then(Commands.m_82129_("unit", StringArgumentType.word())
                                .executes(context -> {
                                    Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
                                    int duration = IntegerArgumentType.getInteger(context, "duration");
                                    String unit = StringArgumentType.getString(context, "unit");

                                    // The whole word must match, so only the single-letter units
                                    // s, m, h or d are accepted. Anything else fails before any
                                    // target is banned.
                                    if (!unit.matches("s|m|h|d")) {
                                        context.getSource().m_81352_(Component.m_237113_("§cInvalid unit (s, m, h, d)."));
                                        return 0;
                                    }

                                    for (GameProfile profile : profiles) {
                                        // Example: /spchat tempban Alex 2 h calls tempBan with
                                        // Alex's UUID, 2 and "h", and both the feedback and the
                                        // log show "2h".
                                        BanManager.tempBan(profile.getId(), duration, unit);
                                        context.getSource().m_288197_(() -> Component.m_237113_("§a✔ " +
                                                profile.getName() + " banned for " + duration + unit), true);

                                        // Only online targets are contacted; offline ones still
                                        // get the ban record.
                                        ServerPlayer target = context.getSource().m_81377_().m_6846_().m_11259_(profile.getId());
                                        if (target != null) {
                                            target.f_8906_.m_9942_(Component.m_237113_("§cYou are banned for: " + duration + unit));
                                        }

                                        ChatLogger.log("TEMPBAN", context.getSource().m_81368_(), profile.getName() + " banned " + duration + unit);
                                    }
                                    // Returns the target count, because every profile is banned
                                    // once the unit check passes.
                                    return profiles.size();
                                }))))
            );
        }

        // --- untempban ---
        if (enableUnTempBan) {
            int opLevelUnTempBan = 2;
            try { opLevelUnTempBan = Configuespchat.OP_LEVEL_UNTEMPBAN.get(); } catch (Exception ignored) {}
            final int finalOpLevelUnTempBan = opLevelUnTempBan;

            // Untempban takes only targets, with no duration or unit.
            baseCommand.then(
                Commands.m_82127_("untempban")
                    .requires(s -> s.m_6761_(finalOpLevelUnTempBan))
                    .then(Commands.m_82129_("targets", GameProfileArgument.m_94584_())
                        .executes(context -> {
                            Collection<GameProfile> profiles = GameProfileArgument.m_94590_(context, "targets");
                            int count = 0;
                            for (GameProfile profile : profiles) {
                                // Targets that aren't currently banned get an error line and are
                                // left out of the count.
                                if (BanManager.isBanned(profile.getId())) {
                                    BanManager.unban(profile.getId());
                                    context.getSource().m_288197_(() -> Component.m_237113_("§a✔ " +
                                            profile.getName() + " is no longer banned."), true);
                                    ChatLogger.log("UNBAN", context.getSource().m_81368_(), profile.getName() + " unbanned");
                                    count++;
                                } else {
                                    context.getSource().m_81352_(Component.m_237113_("§c" + profile.getName() + " is not banned."));
                                }
                            }
                            // With two targets of which one was banned, this returns 1. It returns
                            // 0 when none were banned.
                            return count;
                        }))
            );
        }

        // Both children are attached before this single register call, so each enabled subcommand
        // ends up under the same spchat node.
        event.getDispatcher().register(baseCommand);
    }
}
