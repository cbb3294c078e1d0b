// Stand-in for Minecraft's TamableAnimal: an animal that a player can tame; it then has an owner (saved by UUID).
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean tame;
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /** isTame() */
    public boolean m_21824_() {
        return tame;
    }

    /** setTame(boolean) */
    public void m_7105_(boolean tame) {
        this.tame = tame;
    }

    /** tame(Player) */
    public void m_21828_(Player player) {
        m_7105_(true);
        ownerUUID = player.m_20148_();
    }

    /** getOwner(): the owner while it is in the same level */
    @Nullable
    public LivingEntity m_269323_() {
        if (ownerUUID == null || m_9236_() == null) return null;
        return m_9236_().m_46003_(ownerUUID);
    }

    /** isOwnedBy(LivingEntity) */
    public boolean m_21830_(LivingEntity entity) {
        return entity != null && entity.m_20148_().equals(ownerUUID);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            m_7105_(true);
        } else {
            ownerUUID = null;
            m_7105_(false);
        }
    }
}
