// Stand-in for Minecraft's FluidTags: keys of the vanilla fluid tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** WATER */
    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("water"));
    /** LAVA */
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("lava"));

    private FluidTags() {
    }
}
