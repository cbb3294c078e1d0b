package com.torlerel.deathless;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable record describing a single deathless entity awaiting respawn.
 *
 * Captured at the moment of "death" (intercepted in {@link DeathlessDeathHandler})
 * and serialised into {@link DeathlessWorldData}. When {@code respawnTick} reaches
 * the current server tick, {@link DeathlessRespawnScheduler} reconstructs the
 * entity from {@link #entityNbt} and spawns it at {@code (x,y,z)} in the
 * dimension identified by {@link #dimensionId}.
 */
public final class DeathlessEntry {

    /**
     * Key in DeathlessWorldData. The respawned entity gets a new UUID, so this always names the
     * entity that died.
     */
    public final UUID originalUuid;
    public final String entityTypeId;
    /**
     * The constructor keeps the given tag as is. The scheduler calls m_6426_ on it before editing.
     */
    public final CompoundTag entityNbt;
    public final double x, y, z;
    public final float yaw, pitch;
    public final String dimensionId;
    public final long respawnTick;

    public DeathlessEntry(UUID originalUuid, String entityTypeId, CompoundTag entityNbt,
                          double x, double y, double z,
                          float yaw, float pitch,
                          String dimensionId, long respawnTick) {
        this.originalUuid = originalUuid;
        this.entityTypeId = entityTypeId;
        this.entityNbt    = entityNbt;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch;
        this.dimensionId = dimensionId;
        this.respawnTick = respawnTick;
    }

    /**
     * Keys must match fromNBT. Type and dimension stay strings and are resolved only at respawn,
     * so a removed type or missing dimension is found then.
     */
    CompoundTag toNBT() {
        CompoundTag t = new CompoundTag();
        t.m_128362_("uuid", originalUuid);
        t.m_128359_("type", entityTypeId);
        t.m_128365_("nbt", entityNbt);
        t.m_128347_("x", x);
        t.m_128347_("y", y);
        t.m_128347_("z", z);
        t.m_128350_("yaw", yaw);
        t.m_128350_("pitch", pitch);
        t.m_128359_("dim", dimensionId);
        t.m_128356_("tick", respawnTick);
        return t;
    }

    static DeathlessEntry fromNBT(CompoundTag t) {
        return new DeathlessEntry(
                t.m_128342_("uuid"),
                t.m_128461_("type"),
                t.m_128469_("nbt").m_6426_(),
                t.m_128459_("x"),
                t.m_128459_("y"),
                t.m_128459_("z"),
                t.m_128457_("yaw"),
                t.m_128457_("pitch"),
                t.m_128461_("dim"),
                t.m_128454_("tick")
        );
    }
}
