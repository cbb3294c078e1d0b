package mellaro.lottery.commands;

import com.mojang.brigadier.context.CommandContext;

import mellaro.lottery.storage.LotteryWSD;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handles "/lottery info" — displays current pot status and the last winner.
 * Also shows the player's own ticket count in the dedicated row.
 */
public final class LotteryCommandInfo
{
    /**
     * Grouped with two decimals. For example, 1234567.5 is shown as 1,234,567.50.
     */
    private static final DecimalFormat MONEY_FMT = new DecimalFormat("#,##0.00");
    private static final int BOX_INNER = 38;

    private LotteryCommandInfo() {}

    public static int execute(CommandContext<CommandSourceStack> ctx)
    {
        CommandSourceStack source = ctx.getSource();
        MinecraftServer    server = source.m_81377_();
        LotteryWSD         state  = LotteryWSD.get(server);

        // Compute elapsed times.
        long nowMs = System.currentTimeMillis();

        // Build and send the styled info block.
        // Each row uses a label in YELLOW followed by a value in GREEN.
        send(source, header("Lottery Info"));

        send(source, row("Current Pot:   ", "$" + MONEY_FMT.format(state.pot)));
        send(source, row("Tickets Sold:  ", state.getTotalTickets() + " (this round)"));

        // Show the player's own ticket count in a dedicated row.
        ServerPlayer player = source.m_230896_();
        // When m_230896_ gives null, the own-tickets row is omitted and only the pot-wide rows are
        // shown.
        if (player != null) {
            long myTickets = state.getTicketsForPlayer(player.m_20148_());
            send(source, row("Your Tickets:  ", String.valueOf(myTickets)));
        }

        // roundStartTime is subtracted from System.currentTimeMillis(), so it must be stored in
        // the same milliseconds. A start time later than now shows as 0s.
        send(source, row("Round Started: ",
                formatElapsed(nowMs - state.roundStartTime) + " ago"));

        // Last winner — handle the no-winner-yet case.
        if (state.lastWinnerName != null && state.lastWinTime > 0) {
            // A winner row requires both a name and a positive lastWinTime. If either is missing,
            // "No winner yet" is shown.
            send(source, row("Last Winner:   ",
                    state.lastWinnerName + " ($" + MONEY_FMT.format(state.lastWinAmount) + " · "
                            + formatElapsed(nowMs - state.lastWinTime) + " ago)"));
        } else {
            send(source, row("Last Winner:   ", "No winner yet"));
        }

        send(source, footer());
        return 1;
    }

    // ── Styling helpers ───────────────────────────────────────────────────

    /** Header line: gold "===== " + aqua "<title>" + gold " =====". */
    private static MutableComponent header(String title)
    {
        return Component.m_237113_("===== ")
                .m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(title).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" =====").m_130940_(ChatFormatting.GOLD));
    }

    private static MutableComponent row(String label, String value)
    {
        return Component.m_237113_(label).m_130940_(ChatFormatting.YELLOW)
                .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.GREEN));
    }

    private static MutableComponent footer()
    {
        return Component.m_237113_("====================").m_130940_(ChatFormatting.GOLD);
    }

    /** Helper: pushes a single chat line to the command source. */
    private static void send(CommandSourceStack source, Component comp)
    {
        // The supplier returns the component built above, and every info line passes false.
        source.m_288197_(() -> comp, false);
    }

    /** Formats elapsed milliseconds as a short human-readable string (e.g. "1h 42m"). */
    static String formatElapsed(long ms)
    {
        // A timestamp later than now gives a negative span, which is clamped to 0s.
        if (ms < 0) ms = 0;
        // Seconds are truncated. For example, 6,125,999 ms becomes 6125 s and shows as "1h 42m".
        // Under an hour it shows minutes and seconds; under a minute, seconds only.
        long totalSec = TimeUnit.MILLISECONDS.toSeconds(ms);
        long hours   = totalSec / 3600;
        long minutes = (totalSec % 3600) / 60;
        long seconds = totalSec % 60;

        if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else if (minutes > 0) {
            return minutes + "m " + seconds + "s";
        } else {
            return seconds + "s";
        }
    }
}
