// Stand-in for Minecraft's ObjectiveCriteria: what updates an objective's scores (here only "dummy": set by commands).
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    /** DUMMY */
    public static final ObjectiveCriteria f_83588_ = new ObjectiveCriteria();

    public enum RenderType {
        INTEGER, HEARTS
    }
}
