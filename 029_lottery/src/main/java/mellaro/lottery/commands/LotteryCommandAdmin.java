/*
 * Implements the three admin subcommands reached through the admin branch built in
 * LotteryCommandRoot. Each method first rejects any source whose m_81373_() is non-null, then
 * checks its argument, then calls LotteryDrawEngine to change the round state held in LotteryWSD,
 * and finally reports through m_288197_. Each method returns 1 on success and 0 on any rejection.
 * The argument checks repeat the bounds that the command tree already sets, so direct Java callers
 * are held to the same rules.
 */
package mellaro.lottery.commands;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Admin-only subcommands.
 * All subcommands enforce a console-source guard: the caller must be the
 * server console or RCON, not an in-game player.
 *
 *   /lottery admin addpot <amount>            -- add currency to the pot without a player purchase
 *   /lottery admin addtickets <user> <count>  -- grant free tickets to a player
 *   /lottery admin reset                      -- clear the pot and tickets
 */
public final class LotteryCommandAdmin
{
    private LotteryCommandAdmin() {}

    // ── /lottery admin addpot ──────────────────────────────────────────────

    public static int addPot(CommandContext<CommandSourceStack> ctx, double amount)
    {
        CommandSourceStack source = ctx.getSource();

        // This guard runs before any state is read, so a refused call leaves the pot and the
        // tickets untouched.
        if (source.m_81373_() != null) {
            source.m_81352_(Component.m_237113_(
                    "This command may only be run from console or RCON."));
            return 0;
        }

        // Through the command tree, doubleArg(0.0001) already blocks these values. This check
        // stops direct calls from passing zero or a negative amount to addToPot.
        if (amount <= 0) {
            source.m_81352_(Component.m_237113_(
                    "Amount must be greater than 0."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();
        double prevPot = mellaro.lottery.storage.LotteryWSD.get(server).pot;
        mellaro.lottery.scheduler.LotteryDrawEngine.addToPot(server, amount);
        // The pot is read again after addToPot instead of being worked out as prevPot + amount, so
        // the message shows whatever LotteryWSD holds afterwards.
        double newPot = mellaro.lottery.storage.LotteryWSD.get(server).pot;

        final double finalAmount = amount;
        final double finalNewPot = newPot;
        source.m_288197_(
                () -> Component.m_237113_("Added $" + mellaro.lottery.scheduler.LotteryDrawEngine.fmt(finalAmount)
                        + " to lottery pot. New pot: $" + mellaro.lottery.scheduler.LotteryDrawEngine.fmt(finalNewPot)),
                true
        );
        return 1;
    }

    // ── /lottery admin addtickets ──────────────────────────────────────────

    public static int addTickets(CommandContext<CommandSourceStack> ctx, String username, int count)
    {
        CommandSourceStack source = ctx.getSource();

        if (source.m_81373_() != null) {
            source.m_81352_(Component.m_237113_(
                    "This command may only be run from console or RCON."));
            return 0;
        }

        if (count < 1) {
            source.m_81352_(Component.m_237113_("Number of tickets must be at least 1."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();

        // The name is looked up through m_10996_ on the server's m_129927_(). An empty Optional
        // means the name is unknown, and no tickets are granted.
        Optional<GameProfile> profile = server.m_129927_().m_10996_(username);
        if (profile.isEmpty()) {
            source.m_81352_(Component.m_237113_("Unknown player: " + username));
            return 0;
        }

        UUID    uuid     = profile.get().getId();
        // The profile's own name is passed on and shown, so it is used even where it differs from
        // the text that was typed.
        String  realName = profile.get().getName();
        mellaro.lottery.scheduler.LotteryDrawEngine.addTicketsFree(server, uuid, realName, count);

        // The count is read back after the grant, so the message gives the round total. For
        // example, a player holding 3 who is granted 2 is reported as having 5.
        long total = mellaro.lottery.storage.LotteryWSD.get(server).getTicketsForPlayer(uuid);
        final String fRealName = realName;
        final UUID   fUuid     = uuid;
        source.m_288197_(
                () -> Component.m_237113_("Added " + count + " ticket(s) to " + fRealName
                        + " (" + fUuid + "). They now have "
                        + total + " ticket(s) this round."),
                true
        );
        return 1;
    }

    // ── /lottery admin reset ───────────────────────────────────────────────

    public static int reset(CommandContext<CommandSourceStack> ctx)
    {
        CommandSourceStack source = ctx.getSource();

        if (source.m_81373_() != null) {
            source.m_81352_(Component.m_237113_(
                    "This command may only be run from console or RCON."));
            return 0;
        }

        MinecraftServer server = source.m_81377_();

        // Capture summary values before wiping.
        double clearedPot     = mellaro.lottery.storage.LotteryWSD.get(server).pot;
        // Both summary values are read from LotteryWSD before resetLottery runs, because
        // afterwards they would reflect the cleared state.
        long   clearedTickets = mellaro.lottery.storage.LotteryWSD.get(server).getTotalTickets();

        mellaro.lottery.scheduler.LotteryDrawEngine.resetLottery(server);

        source.m_288197_(
                () -> Component.m_237113_("Lottery reset. Cleared pot: $"
                        + mellaro.lottery.scheduler.LotteryDrawEngine.fmt(clearedPot)
                        + ", cleared tickets: " + clearedTickets + "."),
                true
        );

        return 1;
    }

}
