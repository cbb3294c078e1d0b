/*
 * Sends /lottery buy to LotteryDrawEngine.buyTickets for the player running the command, with
 * m_81375_ called before the count is checked. Returns 1 when the purchase succeeds and 0 when the
 * count is below 1 or the purchase fails.
 */
package mellaro.lottery.commands;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import mellaro.lottery.setup.LotteryConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Handles /lottery buy <count> — purchases lottery tickets. */
public final class LotteryCommandBuy
{
    private LotteryCommandBuy() {}

    /**
     * @param ctx    the command context
     * @param count  number of tickets to purchase (must be ≥ 1)
     */
    public static int execute(CommandContext<CommandSourceStack> ctx, int count)
            throws CommandSyntaxException
    {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.m_81375_();

        if (count < 1) {
            source.m_81352_(Component.m_237113_(
                    "Number of tickets must be at least 1."));
            return 0;
        }

        // The cost is used only in the failure message and is built from the TICKET_PRICE value at
        // this moment. For example, 5 tickets at 10.0 gives 50.0.
        double totalCost = count * LotteryConfig.TICKET_PRICE.get();
        boolean success = mellaro.lottery.scheduler.LotteryDrawEngine.buyTickets(
                source.m_81377_(), player, count);
        // Every false result from buyTickets is reported as insufficient funds.
        if (!success) {
            source.m_81352_(Component.m_237113_("Insufficient funds. "
                    + count + " ticket(s) cost $"
                    + mellaro.lottery.scheduler.LotteryDrawEngine.fmt(totalCost) + "."));
            return 0;
        }

        return 1;
    }
}
