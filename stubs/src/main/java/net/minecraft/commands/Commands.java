// Stand-in for Minecraft's Commands: the server's Brigadier dispatcher with the few vanilla commands the host needs
// (stop, op, deop, function, execute [as <targets>|in <dimension>]... run ..., give, setblock, fill, teleport/tp,
// summon, kill, gamemode, and test when game tests are on); Forge's RegisterCommandsEvent adds the mods' commands and
// CommandEvent is posted before each command runs.
package net.minecraft.commands;

import java.util.Collection;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    /** DimensionArgument's ERROR_INVALID_VALUE */
    private static final DynamicCommandExceptionType ERROR_INVALID_DIMENSION = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown dimension '" + id + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_FUNCTION = new DynamicCommandExceptionType(id -> Component.m_237113_("Unknown function '" + id + "'"));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public Commands(CommandSelection selection, CommandBuildContext context) {
        dispatcher.register(m_82127_("stop").requires(s -> s.m_6761_(4)).executes(ctx -> {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            ctx.getSource().m_81377_().m_7570_(false);
            return 1;
        }));
        dispatcher.register(m_82127_("op").requires(s -> s.m_6761_(3)).then(m_82129_("targets", GameProfileArgument.m_94584_()).executes(ctx -> {
            Collection<GameProfile> targets = GameProfileArgument.m_94590_(ctx, "targets");
            // Profiles that are already operators are made operators again and counted here;
            // Minecraft skips them and fails with an error when none was changed.
            for (GameProfile p : targets) {
                ctx.getSource().m_81377_().m_6846_().m_11253_(p);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Made " + p.getName() + " a server operator"), true);
            }
            return targets.size();
        })));
        dispatcher.register(m_82127_("deop").requires(s -> s.m_6761_(3)).then(m_82129_("targets", GameProfileArgument.m_94584_()).executes(ctx -> {
            Collection<GameProfile> targets = GameProfileArgument.m_94590_(ctx, "targets");
            // Profiles that are not operators are still deopped and counted here; Minecraft skips
            // them and fails with an error when none was an operator.
            for (GameProfile p : targets) {
                ctx.getSource().m_81377_().m_6846_().m_11280_(p);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Made " + p.getName() + " no longer a server operator"), true);
            }
            return targets.size();
        })));
        dispatcher.register(m_82127_("function").requires(s -> s.m_6761_(2)).then(m_82129_("name", ResourceLocationArgument.m_106984_()).executes(ctx -> {
            // Only a plain id is read, so a function tag such as #namespace:path cannot be run
            // here, which Minecraft's function command accepts.
            ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "name");
            ServerFunctionManager functions = ctx.getSource().m_81377_().m_129890_();
            CommandFunction function = functions.m_136118_(id).orElseThrow(() -> ERROR_UNKNOWN_FUNCTION.create(id));
            int count = functions.m_136112_(function, ctx.getSource());
            ctx.getSource().m_288197_(() -> Component.m_237113_("Executed " + count + " commands from function '" + id + "'"), true);
            return count;
        })));
        LiteralCommandNode<CommandSourceStack> execute = dispatcher.register(m_82127_("execute").requires(s -> s.m_6761_(2)));
        dispatcher.register(m_82127_("execute").requires(s -> s.m_6761_(2))
                .then(m_82127_("run").redirect(dispatcher.getRoot()))
                .then(m_82127_("as").then(m_82129_("targets", EntityArgument.m_91466_())
                        .redirect(execute, ctx -> ctx.getSource().m_81329_(EntityArgument.m_91474_(ctx, "targets")))))
                .then(m_82127_("in").then(m_82129_("dimension", ResourceLocationArgument.m_106984_()).redirect(execute, ctx -> {
                    ResourceLocation id = ResourceLocationArgument.m_107011_(ctx, "dimension");
                    ServerLevel level = ctx.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
                    if (level == null) throw ERROR_INVALID_DIMENSION.create(id);
                    return ctx.getSource().m_81327_(level);
                }))));
        net.minecraft.server.commands.GiveCommand.register(dispatcher);
        net.minecraft.server.commands.SetBlockCommand.register(dispatcher);
        net.minecraft.server.commands.FillCommand.register(dispatcher);
        net.minecraft.server.commands.TeleportCommand.register(dispatcher);
        net.minecraft.server.commands.SummonCommand.register(dispatcher);
        net.minecraft.server.commands.KillCommand.register(dispatcher);
        net.minecraft.server.commands.GameModeCommand.register(dispatcher);
        if (net.minecraftforge.gametest.ForgeGameTestHooks.isGametestEnabled()) net.minecraft.gametest.framework.TestCommand.register(dispatcher);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    /** literal(String) */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument(String, ArgumentType) */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher() */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand(CommandSourceStack, String) */
    public int m_230957_(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        return m_242674_(dispatcher.parse(command, source), command);
    }

    /** performCommand(ParseResults, String) */
    public int m_242674_(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandEvent event = new CommandEvent(parse);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.getException() != null) source.m_81352_(Component.m_237113_(String.valueOf(event.getException().getMessage())));
            return 0;
        }
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", command, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    public static Commands create(MinecraftServer server) {
        return new Commands(CommandSelection.DEDICATED, new CommandBuildContext());
    }
}
