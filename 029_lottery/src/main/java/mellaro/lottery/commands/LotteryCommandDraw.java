/*
 * Lets a permitted source force a draw through LotteryDrawEngine.executeDraw, sending a notice
 * before the draw runs.
 */
package mellaro.lottery.commands;

import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/** Handles /lottery draw — manually triggers the lottery draw sequence. */
public final class LotteryCommandDraw
{
    private LotteryCommandDraw() {}

    public static int execute(CommandContext<CommandSourceStack> ctx)
    {
        CommandSourceStack source = ctx.getSource();

        source.m_288197_(() ->
                Component.m_237113_("[Lottery] Manual draw triggered…"),
                false
        );

        Optional<UUID> winner = mellaro.lottery.scheduler.LotteryDrawEngine.executeDraw(
                source.m_81377_());

        if (winner.isPresent()) {
        }

        // Returns 1 whether or not the draw named a winner, so the command result does not tell
        // the caller the outcome.
        return 1;
    }
}
