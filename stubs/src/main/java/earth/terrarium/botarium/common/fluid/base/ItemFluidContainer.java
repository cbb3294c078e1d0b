// Stand-in for Botarium's ItemFluidContainer: one tank of fluid kept in its item's NBT under "BotariumData".
package earth.terrarium.botarium.common.fluid.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

public class ItemFluidContainer {
    private final ItemStack holder;
    private final int capacity;

    public ItemFluidContainer(ItemStack holder, int capacity) {
        this.holder = holder;
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public FluidStack getFluid() {
        CompoundTag tag = holder.m_41783_();
        return tag == null || !tag.m_128441_("BotariumData") ? FluidStack.EMPTY
                : FluidStack.loadFluidStackFromNBT(tag.m_128469_("BotariumData"));
    }

    private void setFluid(FluidStack fluid) {
        holder.m_41784_().m_128365_("BotariumData", fluid.writeToNBT(new CompoundTag()));
    }

    /** @return the amount taken in */
    public int insertFluid(FluidStack fluid, boolean simulate) {
        FluidStack held = getFluid();
        if (fluid.isEmpty() || !held.isEmpty() && !held.isFluidEqual(fluid)) return 0;
        int amount = Math.min(fluid.getAmount(), capacity - held.getAmount());
        if (amount > 0 && !simulate) setFluid(new FluidStack(fluid, held.getAmount() + amount));
        return amount;
    }

    /** @return the fluid taken out (at most amount) */
    public FluidStack extractFluid(int amount, boolean simulate) {
        FluidStack held = getFluid();
        int taken = Math.min(amount, held.getAmount());
        if (held.isEmpty() || taken <= 0) return FluidStack.EMPTY;
        if (!simulate) setFluid(new FluidStack(held, held.getAmount() - taken));
        return new FluidStack(held, taken);
    }
}
