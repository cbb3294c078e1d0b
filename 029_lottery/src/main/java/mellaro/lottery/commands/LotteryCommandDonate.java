/*
 * Sends /lottery donate to LotteryDrawEngine.donate for the player running the command. Returns 1
 * on success and 0 when the amount is not positive or the donation fails.
 */
package mellaro.lottery.commands;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Handles /lottery donate <amount> — donates currency to the pot without tickets. */
public final class LotteryCommandDonate
{
    private LotteryCommandDonate() {}

    public static int execute(CommandContext<CommandSourceStack> ctx, double amount)
            throws CommandSyntaxException
    {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.m_81375_();

        // The root's doubleArg(0.0001) bound already blocks these values through the command tree,
        // so this check matters for direct callers.
        if (amount <= 0) {
            source.m_81352_(Component.m_237113_("Donation amount must be greater than 0."));
            return 0;
        }

        boolean success = mellaro.lottery.scheduler.LotteryDrawEngine.donate(
                source.m_81377_(), player, amount);
        // Every false result from donate is reported as insufficient funds.
        if (!success) {
            source.m_81352_(Component.m_237113_("Insufficient funds to donate $"
                    + mellaro.lottery.scheduler.LotteryDrawEngine.fmt(amount) + "."));
            return 0;
        }

        return 1;
    }
}
