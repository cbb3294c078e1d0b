// Stand-in for Minecraft's Objective: a score column of the scoreboard (the scores are kept by the scoreboard).
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    public Objective(Scoreboard scoreboard, String name, ObjectiveCriteria criteria, Component displayName,
            ObjectiveCriteria.RenderType renderType) {
    }
}
