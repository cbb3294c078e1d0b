// Stand-in for GTCEu's ElectricStats: the component that makes an item hold EU: up to maxCharge EU of its tier, kept in
// the stack's "Charge" tag and answered through the electric item capability (a battery here: discharged from outside).
package com.gregtechceu.gtceu.api.item.component;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IElectricItem;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class ElectricStats implements IItemComponent {
    private final long maxCharge;
    private final int tier;

    public ElectricStats(long maxCharge, int tier) {
        this.maxCharge = maxCharge;
        this.tier = tier;
    }

    /** The stack's electric item capability. */
    public ICapabilityProvider createProvider(ItemStack stack) {
        IElectricItem electric = new IElectricItem() {
            @Override
            public long getCharge() {
                return stack.m_41783_() == null ? 0 : Math.min(stack.m_41783_().m_128454_("Charge"), maxCharge);
            }

            @Override
            public long discharge(long amount, int dischargerTier, boolean ignoreTransferLimit, boolean externally, boolean simulate) {
                if (amount <= 0 || dischargerTier < tier) return 0;
                long taken = Math.min(ignoreTransferLimit ? amount : Math.min(amount, GTValues.V[tier]), getCharge());
                if (!simulate && taken > 0) stack.m_41784_().m_128356_("Charge", getCharge() - taken);
                return taken;
            }
        };
        LazyOptional<IElectricItem> answer = LazyOptional.of(() -> electric);
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return GTCapability.CAPABILITY_ELECTRIC_ITEM.orEmpty(cap, answer);
            }
        };
    }
}
