// Stand-in for Botarium's ItemFluidContainer: one tank of fluid kept in its item's NBT as
// BotariumData.StoredFluids = [{Fluid: "<id>", Amount: <long>}] (the layout the project writes into new stacks).
package earth.terrarium.botarium.common.fluid.base;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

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

    /**
     * Gives a Forge FluidStack with the amount clamped to int range, whereas Botarium's own
     * containers hand out FluidHolder values with long amounts.
     */
    public FluidStack getFluid() {
        CompoundTag tag = holder.m_41783_();
        if (tag == null) return FluidStack.EMPTY;
        ListTag stored = tag.m_128469_("BotariumData").m_128437_("StoredFluids", 10);
        if (stored.isEmpty()) return FluidStack.EMPTY;
        CompoundTag entry = stored.m_128728_(0);
        ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("Fluid"));
        Fluid fluid = id == null ? null : ForgeRegistries.FLUIDS.getValue(id);
        long amount = entry.m_128454_("Amount");
        return fluid == null || amount <= 0 ? FluidStack.EMPTY : new FluidStack(fluid, (int) Math.min(amount, Integer.MAX_VALUE));
    }

    private void setFluid(FluidStack fluid) {
        ListTag stored = new ListTag();
        if (!fluid.isEmpty()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Fluid", ForgeRegistries.FLUIDS.getKey(fluid.getFluid()).toString());
            entry.m_128356_("Amount", fluid.getAmount());
            stored.add(entry);
        }
        CompoundTag data = new CompoundTag();
        data.m_128365_("StoredFluids", stored);
        holder.m_41784_().m_128365_("BotariumData", data);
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
