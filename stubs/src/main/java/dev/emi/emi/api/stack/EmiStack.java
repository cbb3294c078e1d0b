// Stand-in for EMI's EmiStack: one stack as EMI shows it (an item stack, or empty for anything else).
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class EmiStack implements EmiIngredient {
    public static EmiStack of(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        return new EmiStack() {
            @Override
            public ItemStack getItemStack() {
                return copy.m_41777_();
            }
        };
    }

    public abstract ItemStack getItemStack();

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
