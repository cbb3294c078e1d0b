// Stand-in for Minecraft's GiveCommand: "give <targets> <item>[{nbt}] [count]" (op level 2) puts the items into each
// player's inventory, in stacks of at most the item's stack size; what does not fit is dropped at the player.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GiveCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", new ItemArgument())
                                .executes(ctx -> give(ctx.getSource(), ctx.getArgument("item", ItemStack.class), EntityArgument.m_91477_(ctx, "targets"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx.getSource(), ctx.getArgument("item", ItemStack.class),
                                                EntityArgument.m_91477_(ctx, "targets"), IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandSourceStack source, ItemStack item, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        for (ServerPlayer player : targets) {
            // This stub has no upper bound on the count; Minecraft refuses more than 100 stacks of
            // the item with a failure message and gives nothing.
            for (int left = count; left > 0; ) {
                ItemStack stack = item.m_41777_();
                stack.m_41764_(Math.min(item.m_41741_(), left));
                left -= stack.m_41613_();
                player.m_150109_().m_36054_(stack);
                // A stack that fit is done here, without the pickup sound and the fake item entity
                // that Minecraft makes for it.
                if (stack.m_41619_()) continue;
                ItemEntity dropped = player.m_36176_(stack, false);
                if (dropped != null) dropped.m_32010_(0);
            }
        }
        String gave = "Gave " + count + " [" + item.m_41786_().getString() + "] to ";
        if (targets.size() == 1) source.m_288197_(() -> Component.m_237113_(gave + targets.iterator().next().m_5446_().getString()), true);
        else source.m_288197_(() -> Component.m_237113_(gave + targets.size() + " players"), true);
        return targets.size();
    }
}
