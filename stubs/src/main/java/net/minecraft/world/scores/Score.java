// Stand-in for Minecraft's Score: one entry's value under one objective.
package net.minecraft.world.scores;

public class Score {
    private int count;

    public Score(Scoreboard scoreboard, Objective objective, String owner) {
    }

    /** getScore() */
    public int m_83400_() {
        return count;
    }

    /** setScore(int) */
    public void m_83402_(int score) {
        this.count = score;
    }
}
