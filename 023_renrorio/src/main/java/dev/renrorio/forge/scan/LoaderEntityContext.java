/*
 * Adapts a live entity to the engine's EntityContext by reading each property from the wrapped
 * entity on every call, with no cached state, so results follow the entity as it changes.
 */
package dev.renrorio.forge.scan;

import dev.renrorio.api.EntityContext;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Forge-side {@link EntityContext} wrapping a live {@link Entity}. Tag
 * checks and flags always evaluate false; attributes return the fallback.
 */
public final class LoaderEntityContext implements EntityContext {

    private final Entity entity;

    public LoaderEntityContext(Entity entity) {
        this.entity = entity;
    }

    public Entity raw() { return entity; }

    @Override public String typeId() {
        // The entity's type is mapped to a registry key; when no key is found, the fixed id
        // minecraft:unknown is returned instead of null.
        ResourceLocation rl = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return rl == null ? "minecraft:unknown" : rl.toString();
    }
    @Override public boolean inTags(String... tags) { return false; }
    @Override public boolean isOnFire() { return entity.m_6060_(); }
    @Override public boolean isInWater() { return entity.m_20069_(); }
    @Override public boolean isWet() { return entity.m_20071_(); }
    @Override public boolean isInvisible() { return entity.m_20145_(); }
    @Override public double posX() { return entity.m_20185_(); }
    @Override public double posY() { return entity.m_20186_(); }
    @Override public double posZ() { return entity.m_20189_(); }
    @Override public double velocityMagnitude() {
        var v = entity.m_20184_();
        // Euclidean length of the three velocity components, for example (3, 0, 4) gives sqrt(9 +
        // 0 + 16) = 5.
        return Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82480_ * v.f_82480_ + v.f_82481_ * v.f_82481_);
    }
    @Override public int age() { return entity.f_19797_; }
    @Override public float health() {
        // Only living entities carry health; any other entity reports 0.
        return entity instanceof LivingEntity le ? le.m_21223_() : 0f;
    }
    @Override public String dimensionId() {
        var lvl = entity.m_9236_();
        // With no level, the empty string is returned rather than null.
        return lvl == null ? "" : lvl.m_46472_().m_135782_().toString();
    }
    @Override public String biomeId() {
        var lvl = entity.m_9236_();
        if (lvl == null) return "";
        var holder = lvl.m_204166_(entity.m_20183_());
        // Either a missing level or a biome holder without a key yields the empty string.
        var key = holder.m_203543_().orElse(null);
        return key == null ? "" : key.m_135782_().toString();
    }
    @Override public boolean flag(String key) { return false; }
    @Override public double attribute(String key, double fallback) { return fallback; }
}
