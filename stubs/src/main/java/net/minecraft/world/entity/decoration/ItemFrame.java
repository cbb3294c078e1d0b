// Stand-in for Minecraft's ItemFrame: a frame that shows one item (synched entity data, saved as "Item").
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemFrame extends HangingEntity {
    /** DATA_ITEM: the framed stack, synched to the clients that see the frame */
    private static final EntityDataAccessor<ItemStack> f_31754_ = SynchedEntityData.m_135353_(ItemFrame.class, EntityDataSerializers.f_135033_);

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(f_31754_, ItemStack.f_41583_);
    }

    /** getItem() */
    public ItemStack m_31822_() {
        return f_19804_.m_135370_(f_31754_);
    }

    /** setItem(ItemStack, boolean) */
    public void m_31789_(ItemStack stack, boolean update) {
        f_19804_.m_135381_(f_31754_, stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!m_31822_().m_41619_()) tag.m_128365_("Item", m_31822_().m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        m_31789_(tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_, false);
    }
}
