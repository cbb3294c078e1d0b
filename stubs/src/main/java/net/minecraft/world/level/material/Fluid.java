// Stand-in for Minecraft's Fluid: a kind of fluid, with one source state (fluids do not flow here).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidType;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 8);

    /** defaultFluidState() */
    public final FluidState m_76145_() {
        return defaultState;
    }

    private FluidType fluidType;

    /** is(TagKey) */
    public boolean m_205067_(TagKey<Fluid> tag) {
        return tag.contains(this);
    }

    /** getFluidType() (Forge): this fluid's shared properties (no sounds of its own here) */
    public FluidType getFluidType() {
        if (fluidType == null) fluidType = new FluidType(FluidType.Properties.create());
        return fluidType;
    }

    /** isSame(Fluid) */
    public boolean m_6212_(Fluid fluid) {
        return fluid == this;
    }

    /** createLegacyBlock(FluidState) */
    protected abstract BlockState m_5804_(FluidState state);

    /** isSource(FluidState) */
    public abstract boolean m_7444_(FluidState state);

    /** isEmpty() */
    protected boolean m_6759_() {
        return false;
    }

    @Override
    public String toString() {
        return "Fluid{" + BuiltInRegistries.f_257020_.m_7981_(this) + "}";
    }
}
