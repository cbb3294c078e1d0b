package com.torlerel.deathless;

import com.torlerel.DeepSpaceMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-tick listener that restores deathless entities whose respawn timer has
 * lapsed. Iterates {@link DeathlessWorldData#getAll()} each END-phase tick and
 * for every entry with {@code respawnTick <= currentTick}:
 *
 *  1. Resolves the live {@link ServerLevel} from {@link DeathlessEntry#dimensionId}.
 *  2. Reconstructs the entity via {@link EntityType#m_20645_}, stripping the
 *     {@code UUID} field so the respawned entity gets a fresh UUID.
 *  3. Repositions, restores full max health, re-tags, then
 *     {@link ServerLevel#m_7967_(Entity)}s the result.
 *  4. Removes the queue entry only after the spawn succeeds.
 *
 * Iteration is non-batched: all due entries are processed on the same tick that
 * they become due.
 */
public final class DeathlessRespawnScheduler {

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Acts once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        DeathlessWorldData data;
        // getOrCreate throws when the overworld is not loaded, and that tick is skipped.
        try {
            data = DeathlessWorldData.getOrCreate(server);
        } catch (IllegalStateException ex) {
            // Overworld not yet available; skip.
            return;
        }
        if (data.size() == 0) return;

        ServerLevel overworld = server.m_129783_();
        if (overworld == null) return;
        // Same overworld clock that the death handler used to compute respawnTick.
        long now = overworld.m_46467_();

        // getAll returns a copy, so data.remove inside the loop does not disturb iteration.
        for (DeathlessEntry entry : data.getAll()) {
            if (now < entry.respawnTick) continue;

            ServerLevel target = resolveLevel(server, entry.dimensionId);
            // An entry whose dimension cannot be resolved is kept and retried every tick.
            if (target == null) continue;

            EntityType<?> type = lookupType(entry.entityTypeId);
            if (type == null) {
                DeepSpaceMod.LOGGER.warn("[Deathless] Entity type '{}' no longer registered \u2014 dropping queued respawn for {}",
                        entry.entityTypeId, entry.originalUuid);
                // An unknown type is discarded rather than retried.
                data.remove(entry.originalUuid);
                continue;
            }

            try {
                respawnOne(target, type, entry);
                // The entry is removed only after respawnOne returns. Any exception keeps it for a
                // retry next tick.
                data.remove(entry.originalUuid);
            } catch (Exception ex) {
                DeepSpaceMod.LOGGER.error("[Deathless] Failed to respawn {} ({}) \u2014 keeping entry for retry",
                        entry.originalUuid, entry.entityTypeId, ex);
            }
        }
    }

    // ── Internals ────────────────────────────────────────────────────────────

    private static void respawnOne(ServerLevel level, EntityType<?> type, DeathlessEntry entry) {
        // Strip the original UUID so we get a fresh entity. We keep the rest of
        // the snapshot.
        CompoundTag nbt = entry.entityNbt.m_6426_();
        // Keeps the dead entity's UUID out of the new one. "id" is set from the entry so m_20645_
        // knows which type to build.
        nbt.m_128473_("UUID");
        nbt.m_128359_("id", entry.entityTypeId);

        // If this yields null, the fallback builds the type directly and loads the same stripped
        // tag.
        Entity raw = EntityType.m_20645_(nbt, level, e -> e);
        if (raw == null) {
            // Fallback: build the entity directly + load NBT.
            raw = type.m_20615_(level);
            if (raw == null) throw new IllegalStateException("EntityType.create returned null for " + entry.entityTypeId);
            raw.m_20258_(nbt);
        }

        // The stored position and rotation override whatever the snapshot held.
        raw.m_7678_(entry.x, entry.y, entry.z, entry.yaw, entry.pitch);
        raw.m_146867_();
        if (raw instanceof LivingEntity living) {
            // The snapshot was taken at death, so health is reset to m_21233_().
            living.m_21153_(living.m_21233_());
        }
        // Re-tagged so the next death is intercepted again.
        raw.m_20049_(DeathlessDeathHandler.DEATHLESS_TAG);

        // Throwing here makes the caller keep the entry.
        if (!level.m_7967_(raw)) {
            throw new IllegalStateException("addFreshEntity rejected respawn for " + entry.entityTypeId);
        }

        DeepSpaceMod.LOGGER.info("[Deathless] Respawned {} ({}) at [{},{},{}] in {}",
                entry.originalUuid, entry.entityTypeId,
                (int) entry.x, (int) entry.y, (int) entry.z, entry.dimensionId);
    }

    /**
     * Returns null for a malformed id or a dimension this server does not have.
     */
    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        ResourceLocation rl;
        try {
            rl = new ResourceLocation(dimensionId);
        } catch (Exception ex) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, rl);
        return server.m_129880_(key);
    }

    private static EntityType<?> lookupType(String entityTypeId) {
        ResourceLocation rl;
        try {
            rl = new ResourceLocation(entityTypeId);
        } catch (Exception ex) {
            return null;
        }
        // Unregistered ids give null, which the caller treats as a dropped entry.
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(rl)) return null;
        return ForgeRegistries.ENTITY_TYPES.getValue(rl);
    }
}
