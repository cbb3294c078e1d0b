// Stand-in for Sophisticated Core's ModFluids: the liquid-experience tag and fluid (looked up in the fluid registry).
package net.p3pp3rf1y.sophisticatedcore.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluids {
    public static final TagKey<Fluid> EXPERIENCE_TAG = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("forge", "experience"));
    public static final RegistryObject<Fluid> XP_STILL = RegistryObject.create(new ResourceLocation("sophisticatedcore", "xp_still"), ForgeRegistries.FLUIDS);

    private ModFluids() {
    }
}
