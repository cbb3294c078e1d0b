// Stand-in for Minecraft's GameProfileArgument: player names (online players, then the profile cache) or a selector.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    /** ERROR_UNKNOWN_PLAYER */
    public static final SimpleCommandExceptionType f_94580_ = new SimpleCommandExceptionType(Component.m_237113_("That player does not exist"));

    /** gameProfile() */
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    /** getGameProfiles(CommandContext, String) */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, Result.class).m_6675_(ctx.getSource());
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            // As in EntityArgument here, @e is narrowed to players; Minecraft rejects any selector
            // that can include non-player entities.
            net.minecraft.commands.arguments.selector.EntitySelector selector = EntityArgument.m_91470_().parse(reader);
            return source -> {
                List<GameProfile> out = new ArrayList<>();
                for (ServerPlayer p : selector.m_121166_(source)) out.add(p.m_36316_());
                if (out.isEmpty()) throw EntityArgument.f_91440_.create();
                return out;
            };
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> {
            ServerPlayer online = source.m_81377_().m_6846_().m_11255_(name);
            if (online != null) return List.of(online.m_36316_());
            return List.of(source.m_81377_().m_129927_().m_10996_(name).orElseThrow(f_94580_::create));
        };
    }

    @FunctionalInterface
    public interface Result {
        /** getNames(CommandSourceStack) */
        Collection<GameProfile> m_6675_(CommandSourceStack source) throws CommandSyntaxException;
    }
}
