// Stand-in for Ad Astra's SpaceSuitItem: a suit piece worn in its slot, holding a tank of oxygen (Botarium fluid
// handler); an entity wearing a full set (all four armour slots tagged ad_astra:space_suits) breathes from the tank of
// the piece on its chest.
package earth.terrarium.adastra.common.items.armor;

import earth.terrarium.adastra.common.tags.ModItemTags;
import earth.terrarium.botarium.common.fluid.base.BotariumFluidItem;
import earth.terrarium.botarium.common.fluid.base.ItemFluidContainer;
import earth.terrarium.botarium.forge.fluid.ForgeItemFluidContainer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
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

    /** Whether the entity wears a full suit whose chest piece holds oxygen. */
    public static boolean hasOxygen(LivingEntity entity) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (!entity.m_6844_(slot).m_204117_(ModItemTags.SPACE_SUITS)) return false;
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        return chest.m_41720_() instanceof SpaceSuitItem suit && !suit.getFluidContainer(chest).getFluid().isEmpty();
    }

    /** Takes the amount (mB) from the tank of the suit on the entity's chest. */
    public static void consumeOxygen(LivingEntity entity, int amount) {
        ItemStack chest = entity.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_41720_() instanceof SpaceSuitItem suit) suit.getFluidContainer(chest).extractFluid(amount, false);
    }

    @Override
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) {
        return new ForgeItemFluidContainer(getFluidContainer(stack), stack);
    }
}
