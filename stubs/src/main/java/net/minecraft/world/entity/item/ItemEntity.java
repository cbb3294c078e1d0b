// Stand-in for Minecraft's ItemEntity: an item stack lying in the world (synched entity data). It falls, is slowed by
// the friction of the block it lies on, ages out after 6000 ticks, and a player touching it picks it up once the pickup
// delay is over (after Forge's EntityItemPickupEvent, which may take it elsewhere).
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    /** DATA_ITEM: the stack, synched to the clients that see the item */
    private static final EntityDataAccessor<ItemStack> f_31986_ = SynchedEntityData.m_135353_(ItemEntity.class, EntityDataSerializers.f_135033_);
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2D - 0.1D, 0.2D, level.f_46441_.m_188500_() * 0.2D - 0.1D);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(f_31986_, ItemStack.f_41583_);
    }

    /** getItem() */
    public ItemStack m_32055_() {
        return f_19804_.m_135370_(f_31986_);
    }

    /** setItem(ItemStack) */
    public void m_32045_(ItemStack stack) {
        f_19804_.m_135381_(f_31986_, stack);
    }

    /** setPickUpDelay(int) */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void m_8119_() {
        if (m_32055_().m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        slideByMotion();
        if (!m_9236_().f_46443_) {
            if (++age >= 6000) {
                m_146870_();
                return;
            }
            for (Player player : m_9236_().m_45976_(Player.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D))) m_6123_(player);
        }
    }

    /** playerTouch(Player): EntityItemPickupEvent first; unless cancelled, picks the stack up into the player's inventory */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay != 0 || !player.m_6084_()) return;
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this));
        if (!cancelled) player.m_150109_().m_36054_(m_32055_());
        if (m_32055_().m_41619_()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!m_32055_().m_41619_()) tag.m_128365_("Item", m_32055_().m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128451_("PickupDelay");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (m_32055_().m_41619_()) m_146870_();
    }
}
