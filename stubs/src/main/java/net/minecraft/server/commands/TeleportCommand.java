// Stand-in for Minecraft's TeleportCommand: "teleport|tp <targets> <x y z>" (op level 2) moves each target there,
// keeping its rotation; players go to the level the command runs in, other entities move within their own level.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.LiteralCommandNode;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the targets-and-location form is registered; Minecraft also has the location-only
        // and entity-destination forms and the rotation and facing arguments.
        LiteralCommandNode<CommandSourceStack> teleport = dispatcher.register(Commands.m_82127_("teleport").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                        .then(Commands.m_82129_("location", Vec3Argument.m_120841_()).executes(ctx ->
                                teleport(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets"), Vec3Argument.m_120844_(ctx, "location"))))));
        dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2)).redirect(teleport));
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 to) {
        for (Entity entity : targets) {
            // Non-player entities stay in their own level here; Minecraft moves them to the
            // command's level too.
            if (entity instanceof ServerPlayer player) player.m_8999_(source.m_81372_(), to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
            else entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        String at = String.format(Locale.ROOT, "%f, %f, %f", to.f_82479_, to.f_82480_, to.f_82481_);
        if (targets.size() == 1) source.m_288197_(() -> Component.m_237113_("Teleported " + targets.iterator().next().m_5446_().getString() + " to " + at), true);
        else source.m_288197_(() -> Component.m_237113_("Teleported " + targets.size() + " entities to " + at), true);
        return targets.size();
    }
}
