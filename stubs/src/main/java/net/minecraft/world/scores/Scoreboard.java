// Stand-in for Minecraft's Scoreboard: teams and which team each entry belongs to, objectives and the scores of each
// entry under them.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    /**
     * These maps keep insertion order, so m_83491_ lists teams in the order they were added,
     * whereas Minecraft's scoreboard uses hash maps with no set order.
     */
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new LinkedHashMap<>();
    private final Map<String, Objective> objectivesByName = new LinkedHashMap<>();
    private final Map<String, Map<Objective, Score>> playerScores = new LinkedHashMap<>();

    /** getObjective(String) */
    public Objective m_83477_(String name) {
        return objectivesByName.get(name);
    }

    /** addObjective(String, ObjectiveCriteria, Component, RenderType) */
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectivesByName.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective(this, name, criteria, displayName, renderType);
        // The objective is stored by name only, whereas Minecraft also files it under its criteria
        // and calls an objective-added hook.
        objectivesByName.put(name, objective);
        return objective;
    }

    /** hasPlayerScore(String, Objective) */
    public boolean m_83461_(String player, Objective objective) {
        Map<Objective, Score> scores = playerScores.get(player);
        return scores != null && scores.containsKey(objective);
    }

    /** getOrCreatePlayerScore(String, Objective) */
    public Score m_83471_(String player, Objective objective) {
        return playerScores.computeIfAbsent(player, p -> new LinkedHashMap<>())
                .computeIfAbsent(objective, o -> new Score(this, o, player));
    }

    /** getPlayerTeam(String) */
    public PlayerTeam m_83489_(String name) {
        return teamsByName.get(name);
    }

    /** addPlayerTeam(String) */
    public PlayerTeam m_83492_(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    /** removePlayerTeam(PlayerTeam) */
    public void m_83475_(PlayerTeam team) {
        teamsByName.remove(team.m_5758_());
        for (String p : team.m_6809_()) teamsByPlayer.remove(p);
    }

    /** getPlayerTeams() */
    public Collection<PlayerTeam> m_83491_() {
        return teamsByName.values();
    }

    /** getPlayersTeam(String) */
    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }

    /** addPlayerToTeam(String, PlayerTeam) */
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = m_83500_(player);
        if (old != null) m_6519_(player, old);
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    /** removePlayerFromTeam(String, PlayerTeam) */
    public void m_6519_(String player, PlayerTeam team) {
        if (m_83500_(player) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.m_5758_() + "'.");
        teamsByPlayer.remove(player);
        team.m_6809_().remove(player);
    }
}
