// Stand-in for Minecraft's Team: a named group of scoreboard entries.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    /** getName() */
    public abstract String m_5758_();

    /** getPlayers() */
    public abstract Collection<String> m_6809_();

    public enum Visibility {
        ALWAYS, NEVER, HIDE_FOR_OTHER_TEAMS, HIDE_FOR_OWN_TEAM
    }
}
