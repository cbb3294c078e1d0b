// Stand-in for GTCEu's BedrockFluidDefinition: a kind of bedrock fluid vein: its fluid, weight, yield range and depletion.
package com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

public class BedrockFluidDefinition {
    private final ResourceLocation id;
    private final Supplier<Fluid> storedFluid;
    /**
     * Weight, yield range, depletion and dimensions are stored here but no getter reads them,
     * whereas GTCEu's definition exposes them for generating and draining veins.
     */
    private final int weight, minimumYield, maximumYield, depletionAmount, depletionChance, depletedYield;
    @Nullable
    private final Set<ResourceKey<Level>> dimensions;

    private BedrockFluidDefinition(Builder b) {
        this.id = b.id;
        this.storedFluid = b.fluid;
        this.weight = b.weight;
        this.minimumYield = b.minYield;
        this.maximumYield = b.maxYield;
        this.depletionAmount = b.depletionAmount;
        this.depletionChance = b.depletionChance;
        this.depletedYield = b.depletedYield;
        this.dimensions = b.dimensions;
    }

    public static Builder builder(ResourceLocation id) {
        return new Builder(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public Supplier<Fluid> getStoredFluid() {
        return storedFluid;
    }

    public static class Builder {
        private final ResourceLocation id;
        private Supplier<Fluid> fluid;
        private int weight, minYield, maxYield, depletionAmount = 1, depletionChance = 1, depletedYield;
        private Set<ResourceKey<Level>> dimensions = Set.of(Level.f_46428_);

        private Builder(ResourceLocation id) {
            this.id = id;
        }

        public Builder fluid(Supplier<Fluid> fluid) {
            this.fluid = fluid;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }

        public Builder yield(int min, int max) {
            this.minYield = min;
            this.maxYield = max;
            return this;
        }

        public Builder depletionAmount(int amount) {
            this.depletionAmount = amount;
            return this;
        }

        public Builder depletionChance(int chance) {
            this.depletionChance = chance;
            return this;
        }

        public Builder depletedYield(int yield) {
            this.depletedYield = yield;
            return this;
        }

        public BedrockFluidDefinition build() {
            return new BedrockFluidDefinition(this);
        }
    }
}
