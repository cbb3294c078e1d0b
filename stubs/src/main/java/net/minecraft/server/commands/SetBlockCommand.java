// Stand-in for Minecraft's SetBlockCommand: "setblock <pos> <block>[state]{nbt}" (op level 2) replaces the block at the
// position (a container's contents are cleared first, so nothing drops), loads the NBT into its new block entity and
// updates its neighbours.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Clearable;

public class SetBlockCommand {
    /** ERROR_FAILED */
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_237113_("Could not set the block"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", new BlockStateArgument()).executes(ctx -> {
                            BlockPos pos = BlockPosArgument.m_264582_(ctx, "pos");
                            BlockInput block = ctx.getArgument("block", BlockInput.class);
                            if (!place(ctx.getSource().m_81372_(), pos, block)) throw ERROR_FAILED.create();
                            ctx.getSource().m_81372_().m_6289_(pos, block.m_114669_().m_60734_());
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", "
                                    + pos.m_123342_() + ", " + pos.m_123343_()), true);
                            return 1;
                        }))));
    }

    /** Places the block (flag 2: clients are told, neighbours wait); false when the block was already that state. */
    static boolean place(ServerLevel level, BlockPos pos, BlockInput block) {
        if (level.m_7702_(pos) instanceof Clearable contents) contents.m_6211_();
        return block.m_114670_(level, pos, 2);
    }
}
