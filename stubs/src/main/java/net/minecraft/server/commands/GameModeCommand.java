// Stand-in for Minecraft's GameModeCommand: "gamemode <survival|creative|adventure|spectator> [targets]" (op level 2)
// sets the game mode of the targets (the source's own player by default) whose mode differs.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> gamemode = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType mode : GameType.values()) {
            gamemode.then(Commands.m_82127_(mode.m_46405_())
                    .executes(ctx -> set(ctx.getSource(), List.of(ctx.getSource().m_81375_()), mode))
                    .then(Commands.m_82129_("target", EntityArgument.m_91470_()).executes(ctx -> set(ctx.getSource(), EntityArgument.m_91477_(ctx, "target"), mode))));
        }
        dispatcher.register(gamemode);
    }

    private static int set(CommandSourceStack source, Collection<ServerPlayer> targets, GameType mode) throws CommandSyntaxException {
        String name = mode.m_46405_().substring(0, 1).toUpperCase(Locale.ROOT) + mode.m_46405_().substring(1) + " Mode";
        int changed = 0;
        for (ServerPlayer player : targets) {
            if (!player.m_143403_(mode)) continue;
            changed++;
            if (source.m_81373_() == player) {
                source.m_288197_(() -> Component.m_237113_("Set own game mode to " + name), true);
            } else {
                // The player is told every time here; Minecraft tells it only while the
                // sendCommandFeedback game rule is on.
                player.m_213846_(Component.m_237113_("Your game mode has been updated to " + name));
                source.m_288197_(() -> Component.m_237113_("Set " + player.m_5446_().getString() + "'s game mode to " + name), true);
            }
        }
        return changed;
    }
}
