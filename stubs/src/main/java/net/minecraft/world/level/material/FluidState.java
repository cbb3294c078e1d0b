// Stand-in for Minecraft's FluidState: a fluid at a position, with its amount.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final int amount;

    /**
     * The amount is a plain field here, not read from a block-state level property as in
     * Minecraft.
     */
    public FluidState(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /** getType() */
    public Fluid m_76152_() {
        return fluid;
    }

    /** isEmpty() */
    public boolean m_76178_() {
        return fluid.m_6759_();
    }

    /** isSource() */
    public boolean m_76170_() {
        return fluid.m_7444_(this);
    }

    public boolean isSource() {
        return m_76170_();
    }

    /** is(TagKey) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid.m_205067_(tag);
    }

    /** createLegacyBlock() */
    public BlockState m_76188_() {
        return fluid.m_5804_(this);
    }

    @Override
    public String toString() {
        return fluid + (m_76178_() ? "" : "[amount=" + amount + "]");
    }
}
