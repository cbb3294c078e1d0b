// Stand-in for Minecraft's EntityArgument: a player name, entity UUID or selector (@p, @a, @s, @e, @r) as a command
// argument.
package net.minecraft.commands.arguments;

import java.util.Collection;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<EntitySelector> {
    /** ERROR_NOT_SINGLE_ENTITY */
    public static final SimpleCommandExceptionType f_91436_ = new SimpleCommandExceptionType(Component.m_237113_("Only one entity is allowed, but the provided selector allows more than one"));
    /** NO_ENTITIES_FOUND */
    public static final SimpleCommandExceptionType f_91439_ = new SimpleCommandExceptionType(Component.m_237113_("No entity was found"));
    /** NO_PLAYERS_FOUND */
    public static final SimpleCommandExceptionType f_91440_ = new SimpleCommandExceptionType(Component.m_237113_("No player was found"));

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** entities() */
    public static EntityArgument m_91460_() {
        return new EntityArgument(false, false);
    }

    /** getEntities(CommandContext, String) */
    public static Collection<? extends Entity> m_91461_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<? extends Entity> entities = ctx.getArgument(name, EntitySelector.class).m_121160_(ctx.getSource());
        if (entities.isEmpty()) throw f_91439_.create();
        return entities;
    }

    /** player() */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** players() */
    public static EntityArgument m_91470_() {
        return new EntityArgument(false, true);
    }

    /** getPlayer(CommandContext, String) */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).m_121163_(ctx.getSource());
    }

    /** getPlayers(CommandContext, String) */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = ctx.getArgument(name, EntitySelector.class).m_121166_(ctx.getSource());
        if (players.isEmpty()) throw f_91440_.create();
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw f_91439_.createWithContext(reader);
            char kind = reader.read();
            // Square-bracket selector arguments are never read here, and a missing or unknown
            // selector letter gives "No entity was found", where Minecraft reports the selector
            // type as missing or unknown.
            if ("paser".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw f_91439_.createWithContext(reader);
            }
            boolean many = kind == 'a' || kind == 'e';
            if (single && many) {
                reader.setCursor(start);
                throw f_91436_.createWithContext(reader);
            }
            // For players(), @e is quietly narrowed to players here; Minecraft rejects it at parse
            // time because it can include other entities.
            return new EntitySelector("@" + kind, single, playersOnly || kind == 'a' || kind == 'p' || kind == 'r');
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw f_91440_.createWithContext(reader);
        boolean uuid = name.length() == 36 && name.chars().filter(c -> c == '-').count() == 4;
        return new EntitySelector(name, true, playersOnly || !uuid);
    }
}
