// Stand-in for Minecraft's KillCommand: "kill <targets>" (op level 2) deals each living target the generic kill damage
// (which hurts the invulnerable too) and removes any other target.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the form with targets is registered; Minecraft's kill without arguments kills the
        // command's own entity.
        dispatcher.register(Commands.m_82127_("kill").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91460_()).executes(ctx -> kill(ctx.getSource(), EntityArgument.m_91461_(ctx, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) {
            if (entity instanceof LivingEntity living) living.m_6469_(living.m_269291_().genericKill(), Float.MAX_VALUE);
            else entity.m_142687_(Entity.RemovalReason.KILLED);
        }
        if (targets.size() == 1) source.m_288197_(() -> Component.m_237113_("Killed " + targets.iterator().next().m_5446_().getString()), true);
        else source.m_288197_(() -> Component.m_237113_("Killed " + targets.size() + " entities"), true);
        return targets.size();
    }
}
