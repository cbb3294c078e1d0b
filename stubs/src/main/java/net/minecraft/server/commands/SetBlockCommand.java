// Stand-in for Minecraft's SetBlockCommand: "setblock <pos> <block>[state]" (op level 2) replaces the block at the
// position (a container's contents are cleared first, so nothing drops) and updates its neighbours.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;
import net.minecraft.world.level.block.state.BlockState;

public class SetBlockCommand {
    /** ERROR_FAILED */
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_237113_("Could not set the block"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", new BlockStateArgument()).executes(ctx -> {
                            BlockPos pos = BlockPosArgument.m_264582_(ctx, "pos");
                            BlockState state = ctx.getArgument("block", BlockState.class);
                            if (!place(ctx.getSource().m_81372_(), pos, state)) throw ERROR_FAILED.create();
                            ctx.getSource().m_81372_().m_6289_(pos, state.m_60734_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", "
                                    + pos.m_123342_() + ", " + pos.m_123343_()), true);
                            return 1;
                        }))));
    }

    /** Sets the state (flag 2: clients are told, neighbours wait); false when the block was already that state. */
    static boolean place(ServerLevel level, BlockPos pos, BlockState state) {
        if (level.m_7702_(pos) instanceof Clearable contents) contents.m_6211_();
        return level.m_7731_(pos, state, 2);
    }
}
