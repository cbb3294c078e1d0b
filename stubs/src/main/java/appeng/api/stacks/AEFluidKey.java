// Stand-in for AE2's AEFluidKey: a fluid plus its NBT (amount left out).
package appeng.api.stacks;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;

public final class AEFluidKey extends AEKey {
    static final AEKeyType TYPE = new AEKeyType(new ResourceLocation("ae2", "f"), AEFluidKey.class, Component.m_237113_("Fluids")) {
        @Override
        public AEKey loadKeyFromTag(CompoundTag tag) {
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(new ResourceLocation(tag.m_128461_("id")));
            return fluid == null ? null : of(fluid, tag.m_128441_("tag") ? tag.m_128469_("tag") : null);
        }
    };

    private final Fluid fluid;
    private final CompoundTag tag;

    private AEFluidKey(Fluid fluid, CompoundTag tag) {
        this.fluid = fluid;
        this.tag = tag;
    }

    public static AEFluidKey of(Fluid fluid, CompoundTag tag) {
        return new AEFluidKey(Objects.requireNonNull(fluid), tag == null ? null : tag.m_6426_());
    }

    public static AEFluidKey of(Fluid fluid) {
        return of(fluid, null);
    }

    @Override
    public AEKeyType getType() {
        return TYPE;
    }

    public Fluid getFluid() {
        return fluid;
    }

    @Override
    public CompoundTag toTag() {
        CompoundTag out = new CompoundTag();
        out.m_128359_("id", String.valueOf(ForgeRegistries.FLUIDS.getKey(fluid)));
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey k && k.fluid == fluid && Objects.equals(k.tag, tag);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid) * 31 + Objects.hashCode(tag);
    }
}
