// Stand-in for Ad Astra's SpaceSuitItem: a suit piece worn in its slot, holding a tank of oxygen (Botarium fluid
// handler).
package earth.terrarium.adastra.common.items.armor;

import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;
import earth.terrarium.botarium.common.fluid.base.ItemFluidContainer;
import earth.terrarium.botarium.forge.fluid.ForgeItemFluidContainer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class SpaceSuitItem extends Item implements Equipable, BotariumFluidItem<ItemFluidContainer> {
    private final EquipmentSlot slot;
    private final int tankSize;

    public SpaceSuitItem(EquipmentSlot slot, int tankSize, Item.Properties properties) {
        super(properties);
        this.slot = slot;
        this.tankSize = tankSize;
    }

    @Override
    public EquipmentSlot m_40402_() {
        return slot;
    }

    @Override
    public ItemFluidContainer getFluidContainer(ItemStack holder) {
        return new ItemFluidContainer(holder, tankSize);
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return new ForgeItemFluidContainer(getFluidContainer(stack), stack);
    }
}
