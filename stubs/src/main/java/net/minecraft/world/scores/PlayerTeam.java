// Stand-in for Minecraft's PlayerTeam: a scoreboard team with members, a prefix and a name-tag rule.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component playerPrefix = Component.m_237119_();
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return name;
    }

    @Override
    public Collection<String> m_6809_() {
        return players;
    }

    /** setPlayerPrefix(Component) */
    public void m_83360_(Component prefix) {
        // Stores null as given and tells the scoreboard nothing; Minecraft stores an empty
        // component for null and reports the change.
        this.playerPrefix = prefix;
    }

    /** getPlayerPrefix() */
    public Component m_83370_() {
        return playerPrefix;
    }

    /** setDisplayName(Component) */
    public void m_83353_(Component displayName) {
    }

    /** setNameTagVisibility(Visibility) */
    public void m_83346_(Visibility visibility) {
        this.nameTagVisibility = visibility;
    }
}
