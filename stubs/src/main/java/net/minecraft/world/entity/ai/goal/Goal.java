// Stand-in for Minecraft's Goal: one behaviour of a mob's AI, started and stopped by its GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse() */
    public abstract boolean m_8036_();

    /** canContinueToUse() */
    public boolean m_8045_() {
        return m_8036_();
    }

    /** start() */
    public void m_8056_() {
    }

    /** stop() */
    public void m_8041_() {
    }

    /** tick() */
    public void m_8037_() {
    }

    /** setFlags(EnumSet) */
    public void m_7021_(EnumSet<Flag> flagSet) {
        flags.clear();
        flags.addAll(flagSet);
    }

    /** getFlags() */
    public EnumSet<Flag> m_7684_() {
        return flags;
    }

    public enum Flag {
        MOVE, LOOK, JUMP, TARGET
    }
}
