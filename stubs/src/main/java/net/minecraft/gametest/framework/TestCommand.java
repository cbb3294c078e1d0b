// Stand-in for Minecraft's TestCommand: /test runall runs every registered game test, /test run <name> one of them,
// from where the command is given (permission 2).
package net.minecraft.gametest.framework;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class TestCommand {
    /** register(CommandDispatcher) */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only runall and run exist in this stub, while Minecraft's /test also has other
        // subcommands such as runthis, clearall and create.
        dispatcher.register(Commands.m_82127_("test").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("runall").executes(ctx -> run(ctx.getSource(), GameTestRegistry.getAllTestFunctions())))
                .then(Commands.m_82127_("run").then(Commands.m_82129_("testName", StringArgumentType.word()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "testName");
                    return GameTestRegistry.findTestFunction(name).map(f -> run(ctx.getSource(), List.of(f))).orElseGet(() -> {
                        ctx.getSource().m_81352_(Component.m_237113_("No test named " + name));
                        return 0;
                    });
                }))));
    }

    private static int run(CommandSourceStack source, Collection<TestFunction> tests) {
        if (!GameTestRunner.runTests(tests, source.m_81372_(), BlockPos.m_274446_(source.m_81371_()))) {
            source.m_81352_(Component.m_237113_("Tests are already running"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Running all " + tests.size() + " tests..."), false);
        return tests.size();
    }
}
