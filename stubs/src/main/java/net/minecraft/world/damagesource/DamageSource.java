// Stand-in for Minecraft's DamageSource: one hit of damage, with its type and the direct and the causing entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** getDirectEntity() */
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    /** getEntity() */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getSourcePosition(): where the direct entity is */
    @Nullable
    public Vec3 m_7270_() {
        return directEntity != null ? directEntity.m_20182_() : null;
    }

    /** type() */
    public DamageType m_269415_() {
        return type.m_203334_();
    }

    /** is(TagKey) */
    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type.m_203334_());
    }

    /** getLocalizedDeathMessage(LivingEntity): death.attack.<message id> with the killed and the causing (else the
     * direct) entity's names */
    public Component m_6157_(LivingEntity killed) {
        String key = "death.attack." + m_269415_().f_268677_();
        Entity by = causingEntity != null ? causingEntity : directEntity;
        return by == null ? Component.m_237110_(key, killed.m_5446_()) : Component.m_237110_(key, killed.m_5446_(), by.m_5446_());
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_269415_().f_268677_() + ")";
    }
}
