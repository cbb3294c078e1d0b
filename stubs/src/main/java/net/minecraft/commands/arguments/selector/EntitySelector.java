// Stand-in for Minecraft's EntitySelector: a parsed player name, entity UUID or @p/@a/@s/@e/@r, resolved against the
// server's players and entities.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String token;
    private final boolean single;
    private final boolean playersOnly;

    public EntitySelector(String token, boolean single, boolean playersOnly) {
        this.token = token;
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** findEntities(CommandSourceStack) */
    public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        // No permission check is made; Minecraft refuses @ selectors to sources without the
        // required permission level.
        List<Entity> out = new ArrayList<>();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        // Only the five bare selectors are handled; a token carrying [options], which Minecraft
        // filters by, matches nothing here.
        switch (token) {
            case "@s" -> {
                if (source.m_81373_() != null && (!playersOnly || source.m_81373_() instanceof ServerPlayer)) out.add(source.m_81373_());
            }
            case "@a" -> out.addAll(players);
            case "@e" -> {
                for (ServerLevel level : source.m_81377_().m_129785_()) out.addAll(level.allEntities());
                if (playersOnly) out.removeIf(e -> !(e instanceof ServerPlayer));
            }
            case "@p" -> players.stream().min((a, b) -> Double.compare(a.m_20182_().m_82557_(source.m_81371_()), b.m_20182_().m_82557_(source.m_81371_()))).ifPresent(out::add);
            case "@r" -> {
                if (!players.isEmpty()) out.add(players.get(new java.util.Random().nextInt(players.size())));
            }
            default -> {
                ServerPlayer p = source.m_81377_().m_6846_().m_11255_(token);
                if (p != null) out.add(p);
                else if (!playersOnly && token.length() == 36) {
                    for (ServerLevel level : source.m_81377_().m_129785_()) {
                        for (Entity e : level.allEntities()) if (e.m_20149_().equals(token)) out.add(e);
                    }
                }
            }
        }
        if (single && out.size() > 1) throw EntityArgument.f_91436_.create();
        return out;
    }

    /** findSingleEntity(CommandSourceStack) */
    public Entity m_121139_(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> found = m_121160_(source);
        if (found.isEmpty()) throw EntityArgument.f_91439_.create();
        return found.get(0);
    }

    /** findPlayers(CommandSourceStack) */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : m_121160_(source)) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** findSinglePlayer(CommandSourceStack) */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> found = m_121166_(source);
        if (found.size() != 1) throw EntityArgument.f_91440_.create();
        return found.get(0);
    }
}
