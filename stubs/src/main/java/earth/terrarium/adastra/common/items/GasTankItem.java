// Stand-in for Ad Astra's GasTankItem: an item holding one tank of gas (its fluid handler is Botarium's).
package earth.terrarium.adastra.common.items;

import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;
import earth.terrarium.botarium.common.fluid.base.ItemFluidContainer;
import earth.terrarium.botarium.forge.fluid.ForgeItemFluidContainer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class GasTankItem extends Item implements BotariumFluidItem<ItemFluidContainer> {
    private final int capacity;

    public GasTankItem(Item.Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    @Override
    public ItemFluidContainer getFluidContainer(ItemStack holder) {
        return new ItemFluidContainer(holder, capacity);
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return new ForgeItemFluidContainer(getFluidContainer(stack), stack);
    }
}
