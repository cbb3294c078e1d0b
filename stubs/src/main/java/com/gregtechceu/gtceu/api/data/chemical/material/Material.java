// Stand-in for GTCEu's Material: a chemical material by name (its items and fluid are found through forge tags of that name).
package com.gregtechceu.gtceu.api.data.chemical.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

public class Material {
    private final String name;

    public Material(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** forge:<name>, the tag of the material's fluid. */
    public TagKey<Fluid> getFluidTag() {
        return TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("forge", name));
    }

    @Override
    public String toString() {
        return name;
    }
}
