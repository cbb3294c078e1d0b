package mellaro.lottery.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Builds and registers the full /lottery command tree.
 *
 * Layout:
 *   /lottery buy <count>            — buy whole tickets
 *   /lottery donate <amount>        — donate currency to the pot
 *   /lottery info                   — show pot status and last winner
 *   /lottery draw                   — op level 2+: manually trigger draw
 *   /lottery reload                 — op level 2+: reload server config without restart
 *   /lottery admin addpot <amount>
 *   /lottery admin addtickets <user> <count>
 *   /lottery admin reset
 */
public final class LotteryCommandRoot
{
    private LotteryCommandRoot() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
    {
        // buy, donate and info have no permission requirement. draw, reload and admin require
        // m_6761_(2), and every admin child inherits that check from the admin node. integer(1)
        // and doubleArg(0.0001) reject out-of-range values before any handler runs, so the
        // handlers' own checks only matter for direct calls. The username argument is a single
        // word, so it cannot contain spaces. The admin handlers also refuse any source with a
        // non-null m_81373_, so passing the op check alone is not enough.
        dispatcher.register(
            Commands.m_82127_("lottery")

                // ── /lottery buy <count> ─────────────────────────────────────
                // Count of whole tickets. Count must be >= 1.
                .then(Commands.m_82127_("buy")
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> LotteryCommandBuy.execute(
                                ctx,
                                IntegerArgumentType.getInteger(ctx, "count")
                        ))
                    )
                )

                // ── /lottery donate <amount> ─────────────────────────────────
                // Amount must be >= 0.0001.
                .then(Commands.m_82127_("donate")
                    .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0001))
                        .executes(ctx -> LotteryCommandDonate.execute(
                                ctx,
                                DoubleArgumentType.getDouble(ctx, "amount")
                        ))
                    )
                )

                // ── /lottery info ────────────────────────────────────────────
                .then(Commands.m_82127_("info")
                    .executes(LotteryCommandInfo::execute)
                )

                // ── /lottery draw (op level 2+) ──────────────────────────────
                .then(Commands.m_82127_("draw")
                    .requires(src -> src.m_6761_(2))
                    .executes(LotteryCommandDraw::execute)
                )

                // ── /lottery reload (op level 2+) ────────────────────────────
                // Re-reads the server config from disk without restarting the server.
                .then(Commands.m_82127_("reload")
                    .requires(src -> src.m_6761_(2))
                    .executes(LotteryCommandReload::execute)
                )

                // ── /lottery admin ... (op level 2+) ─────────────────────────
                .then(Commands.m_82127_("admin")
                    .requires(src -> src.m_6761_(2))

                    // /lottery admin addpot <amount>
                    // Amount must be >= 0.0001.
                    .then(Commands.m_82127_("addpot")
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0001))
                            .executes(ctx -> LotteryCommandAdmin.addPot(
                                    ctx,
                                    DoubleArgumentType.getDouble(ctx, "amount")
                            ))
                        )
                    )

                    // /lottery admin addtickets <user> <count>
                    .then(Commands.m_82127_("addtickets")
                        .then(Commands.m_82129_("username", StringArgumentType.word())
                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                .executes(ctx -> LotteryCommandAdmin.addTickets(
                                        ctx,
                                        StringArgumentType.getString(ctx, "username"),
                                        IntegerArgumentType.getInteger(ctx, "count")
                                ))
                            )
                        )
                    )

                    // /lottery admin reset
                    .then(Commands.m_82127_("reset")
                        .executes(ctx -> LotteryCommandAdmin.reset(ctx))
                    )

                )
        );
    }

}
