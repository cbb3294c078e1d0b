// Stand-in for Forge's FluidStack: an amount (mB) of one fluid with optional NBT; saves to and loads from NBT.
package net.minecraftforge.fluids;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount) {
        // A null fluid is accepted and reads as empty, unlike Forge, whose constructor throws
        // IllegalArgumentException for it.
        this.fluid = fluid;
        this.amount = amount;
    }

    public FluidStack(Fluid fluid, int amount, CompoundTag nbt) {
        this(fluid, amount);
        if (nbt != null) tag = nbt.m_6426_();
    }

    public FluidStack(FluidStack stack, int amount) {
        this(stack.getFluid(), amount, stack.tag);
    }

    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128425_("FluidName", 8)) return EMPTY;
        Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(nbt.m_128461_("FluidName")));
        if (fluid == null) return EMPTY;
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128425_("Tag", 10)) stack.tag = nbt.m_128469_("Tag");
        return stack;
    }

    public CompoundTag writeToNBT(CompoundTag nbt) {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(getFluid());
        nbt.m_128359_("FluidName", id == null ? "minecraft:empty" : id.toString());
        nbt.m_128405_("Amount", amount);
        if (tag != null) nbt.m_128365_("Tag", tag);
        return nbt;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.f_76191_ : fluid;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == null || fluid == Fluids.f_76191_;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void grow(int amount) {
        this.amount += amount;
    }

    public void shrink(int amount) {
        this.amount -= amount;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public String getTranslationKey() {
        ResourceLocation id = ForgeRegistries.FLUIDS.getKey(getFluid());
        // The key is built from the fluid's registry id, unlike Forge, which takes the description
        // id of the fluid's FluidType.
        return id == null ? "fluid_type.minecraft.empty" : "fluid_type." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component getDisplayName() {
        return Component.m_237115_(getTranslationKey());
    }

    public FluidStack copy() {
        return new FluidStack(getFluid(), amount, tag);
    }

    public boolean isFluidEqual(FluidStack other) {
        return getFluid() == other.getFluid() && java.util.Objects.equals(tag, other.tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidStack f && isFluidEqual(f);
    }

    @Override
    public int hashCode() {
        return getFluid().hashCode();
    }

    @Override
    public String toString() {
        return getAmount() + " " + ForgeRegistries.FLUIDS.getKey(getFluid());
    }
}
