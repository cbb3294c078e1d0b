package net.milelor.stagecoach;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.milelor.stagecoach.travel.Journey;
import net.milelor.stagecoach.travel.JourneyManager;
import net.milelor.stagecoach.travel.TravelMath;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /stagecoach}:
 * <ul>
 *   <li>{@code cancel} - abandons your own journey, as the travel screen's Abandon does;
 *       {@code cancel <player>} (op level 2) abandons someone else's.</li>
 *   <li>{@code journey [<player>]} - where a journey is heading and how long is left; another
 *       player's needs op level 2.</li>
 *   <li>{@code crash <player>} (op level 2) - test hook: forgets the journey in memory as a crash
 *       would, leaving the saved one to be settled when the player next joins.</li>
 * </ul>
 */
public final class StagecoachCommands {
    private StagecoachCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("stagecoach")
                .then(Commands.m_82127_("cancel")
                        .executes(ctx -> cancel(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(ctx -> cancel(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("journey")
                        .executes(ctx -> journey(ctx.getSource(), ctx.getSource().m_81375_()))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .requires(source -> source.m_6761_(2))
                                .executes(ctx -> journey(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("crash")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(StagecoachCommands::crash))));
    }

    private static int cancel(CommandSourceStack source, ServerPlayer player) {
        // Only a journey that is on the road can be cancelled; one awaiting recovery cannot.
        if (JourneyManager.journeyOf(player) == null || !JourneyManager.isTravelling(player.m_20148_())) {
            source.m_81352_(Stagecoach.text("command.no_journey", player.m_7755_()));
            return 0;
        }
        JourneyManager.cancel(player);
        source.m_288197_(() -> Stagecoach.text("command.cancelled", player.m_7755_()), true);
        return 1;
    }

    private static int journey(CommandSourceStack source, ServerPlayer player) {
        Journey journey = JourneyManager.journeyOf(player);
        if (journey == null) {
            source.m_81352_(Stagecoach.text("command.no_journey", player.m_7755_()));
            return 0;
        }
        long left = journey.endTime() - player.m_20194_().m_129783_().m_46467_();
        // A journey whose gate is closed is waiting to be settled at the player's next join.
        String key = JourneyManager.isTravelling(player.m_20148_()) ? "command.journey" : "command.journey.pending";
        source.m_288197_(() -> Stagecoach.text(key, player.m_7755_(), journey.originName, journey.destName,
                TravelMath.clock(left)), false);
        return 1;
    }

    private static int crash(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
        JourneyManager.simulateCrash(player.m_20148_());
        ctx.getSource().m_288197_(() -> Stagecoach.text("command.crashed", player.m_7755_()), true);
        return 1;
    }
}
