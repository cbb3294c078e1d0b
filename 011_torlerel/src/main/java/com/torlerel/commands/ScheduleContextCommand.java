/*
 * Registers /schedule_ctx function <function> <time> with an optional replace or append literal,
 * which schedules a function for the executing player through ScheduleContextManager. schedule
 * checks the executor and the function id, then delegates to the manager and relays any
 * IllegalArgumentException text as an error.
 */
package com.torlerel.commands;

import com.torlerel.DeepSpaceMod;
import com.torlerel.scheduler.ScheduleContextManager;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.TimeArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ScheduleContextCommand {

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare time argument and the replace literal both pass true; only append passes false.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("schedule_ctx")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("function")
                        .then(Commands.m_82129_("function", ResourceLocationArgument.m_106984_())
                                .then(Commands.m_82129_("time", TimeArgument.m_113037_())
                                        .executes(ctx -> schedule(ctx, true))
                                        .then(Commands.m_82127_("replace")
                                                .executes(ctx -> schedule(ctx, true)))
                                        .then(Commands.m_82127_("append")
                                                .executes(ctx -> schedule(ctx, false))))));

        event.getDispatcher().register(root);
        DeepSpaceMod.LOGGER.info("[ScheduleCtx] /schedule_ctx registered.");
    }

    private int schedule(CommandContext<CommandSourceStack> ctx, boolean replace) {
        CommandSourceStack source = ctx.getSource();
        // Only a player executor is accepted, because that player is handed to the manager as the
        // claimant.
        if (!(source.m_81373_() instanceof ServerPlayer claimant)) {
            source.m_81352_(Component.m_237113_("[schedule_ctx] This command requires a player executor; console cannot create a claimant-bound event."));
            return 0;
        }

        ResourceLocation functionId = ResourceLocationArgument.m_107011_(ctx, "function");
        // The time argument is read as an Integer and used as the delay in ticks.
        int delayTicks = ctx.getArgument("time", Integer.class);

        // The function id is looked up before scheduling; an empty lookup result is rejected with
        // 0 so nothing is queued.
        if (claimant.m_20194_().m_129890_().m_136118_(functionId).isEmpty()) {
            source.m_81352_(Component.m_237113_("[schedule_ctx] Unknown function: " + functionId));
            return 0;
        }

        // An IllegalArgumentException from schedule becomes an error message and a 0 result, while
        // any other exception propagates.
        try {
            ScheduleContextManager.getOrCreate(claimant.m_20194_())
                    .schedule(claimant, functionId, delayTicks, replace);
            return 1;
        } catch (IllegalArgumentException e) {
            source.m_81352_(Component.m_237113_("[schedule_ctx] " + e.getMessage()));
            return 0;
        }
    }
}
