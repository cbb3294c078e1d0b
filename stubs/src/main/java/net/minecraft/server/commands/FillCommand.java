// Stand-in for Minecraft's FillCommand: "fill <from> <to> <block>[state]" (op level 2) sets every block of the box
// (at most 32768), then updates the neighbours of the blocks it changed.
package net.minecraft.server.commands;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class FillCommand {
    private static final int MAX_BLOCKS = 32768;
    /** ERROR_AREA_TOO_LARGE */
    private static final Dynamic2CommandExceptionType ERROR_AREA_TOO_LARGE = new Dynamic2CommandExceptionType((max, count) ->
            Component.m_237113_("Too many blocks in the specified area (maximum " + max + ", specified " + count + ")"));
    /** ERROR_FAILED */
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.m_237113_("No blocks were filled"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the plain form is registered; Minecraft's fill also takes a mode after the block
        // (replace with an optional filter, destroy, keep, hollow or outline).
        dispatcher.register(Commands.m_82127_("fill").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("from", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("to", BlockPosArgument.m_118239_())
                                .then(Commands.m_82129_("block", new BlockStateArgument()).executes(ctx -> fill(ctx.getSource(),
                                        BlockPosArgument.m_264582_(ctx, "from"), BlockPosArgument.m_264582_(ctx, "to"),
                                        ctx.getArgument("block", BlockInput.class)))))));
    }

    private static int fill(CommandSourceStack source, BlockPos a, BlockPos b, BlockInput block) throws CommandSyntaxException {
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), y0 = Math.min(a.m_123342_(), b.m_123342_()), z0 = Math.min(a.m_123343_(), b.m_123343_());
        int x1 = Math.max(a.m_123341_(), b.m_123341_()), y1 = Math.max(a.m_123342_(), b.m_123342_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        // The limit is fixed here, while Minecraft reads it from the commandModificationBlockLimit
        // game rule, whose default is 32768.
        if (volume > MAX_BLOCKS) throw ERROR_AREA_TOO_LARGE.create(MAX_BLOCKS, volume);
        ServerLevel level = source.m_81372_();
        List<BlockPos> changed = new ArrayList<>();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (SetBlockCommand.place(level, pos, block)) changed.add(pos);
                }
        for (BlockPos pos : changed) level.m_6289_(pos, block.m_114669_().m_60734_());
        if (changed.isEmpty()) throw ERROR_FAILED.create();
        source.m_288197_(() -> Component.m_237113_("Successfully filled " + changed.size() + " block(s)"), true);
        return changed.size();
    }
}
