// Stand-in for GTCEu's FluidIngredient: an amount of one fluid, or of any fluid in a tag.
package com.gregtechceu.gtceu.api.recipe.ingredient;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;

public class FluidIngredient {
    @Nullable
    private final Fluid fluid;
    @Nullable
    private final TagKey<Fluid> tag;
    private final int amount;

    private FluidIngredient(@Nullable Fluid fluid, @Nullable TagKey<Fluid> tag, int amount) {
        this.fluid = fluid;
        this.tag = tag;
        this.amount = amount;
    }

    public static FluidIngredient of(TagKey<Fluid> tag, int amount) {
        return new FluidIngredient(null, tag, amount);
    }

    public static FluidIngredient of(Fluid fluid, int amount) {
        return new FluidIngredient(fluid, null, amount);
    }

    public int getAmount() {
        return amount;
    }

    /** Whether the stack is this ingredient's fluid (any amount). */
    public boolean test(FluidStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        return fluid != null ? stack.getFluid() == fluid : stack.getFluid().m_205067_(tag);
    }
}
