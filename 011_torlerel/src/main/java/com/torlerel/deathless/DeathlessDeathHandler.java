/*
 * Keeps deathless-tagged non-player entities from dying for good: on a server-side death it
 * snapshots the entity into a DeathlessEntry, queues it in DeathlessWorldData with a due tick, and
 * strips its gear, while the drop and experience listeners suppress loot and XP.
 * DeathlessRespawnScheduler later compares that due tick against overworld game time, so the tick
 * here is based on the same clock.
 */
package com.torlerel.deathless;

import com.torlerel.DeepSpaceMod;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.InventoryCarrier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge event handler for entities tagged {@link #DEATHLESS_TAG}.
 *
 * Listens at {@link EventPriority#HIGHEST}. On {@link LivingDeathEvent} it
 * snapshots the entity NBT, records a {@link DeathlessEntry} with a uniform
 * 30–60 second respawn delay, and zeroes equipment drop chances and inventory.
 * On {@link LivingDropsEvent} and {@link LivingExperienceDropEvent} it
 * suppresses loot drops and experience for deathless entities.
 *
 * Players are always excluded \u2014 they fall through to vanilla death handling.
 */
public final class DeathlessDeathHandler {

    public static final String DEATHLESS_TAG = "deathless";

    /**
     * In ticks; at 20 ticks per second these bound the 30 to 60 second window.
     */
    private static final int MIN_DELAY_TICKS = 600;
    private static final int MAX_DELAY_TICKS = 1200;

    private final Random random = new Random();

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;

        if (entity instanceof Player) return;
        // The tag check is an exact string match on the entity's tag set; untagged entities die
        // normally.
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeId == null) {
            DeepSpaceMod.LOGGER.warn("[Deathless] Entity {} has no registered type id \u2014 cannot queue respawn", entity);
            return;
        }

        CompoundTag nbt = new CompoundTag();
        // The snapshot is taken before equipment and inventory are cleared below, so the respawned
        // entity keeps its gear while the dying one drops nothing.
        entity.m_20240_(nbt);

        // nextInt(601) yields 0 to 600, so the delay lies in 600..1200 inclusive; a draw of 250
        // gives 850 ticks.
        long delay = MIN_DELAY_TICKS + random.nextInt(MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1);
        ServerLevel overworld = server.m_129783_();
        // Overworld time is preferred so the due tick matches the clock the scheduler checks; the
        // entity's own level time is only a fallback.
        long now = overworld != null ? overworld.m_46467_() : level.m_46467_();
        long respawnTick = now + delay;

        DeathlessEntry entry = new DeathlessEntry(
                entity.m_20148_(),
                typeId.toString(),
                nbt,
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                entity.m_146908_(), entity.m_146909_(),
                level.m_46472_().m_135782_().toString(),
                respawnTick
        );

        DeathlessWorldData data = DeathlessWorldData.getOrCreate(server);
        // Entries are keyed by original UUID, so a second death event for an entity already queued
        // returns false and exits before any clearing.
        boolean queued = data.addIfAbsent(entry);
        if (!queued) {
            DeepSpaceMod.LOGGER.debug("[Deathless] Duplicate death for {} ({}) \u2014 skipping", entity.m_20148_(), typeId);
            return;
        }

        // Zero out equipment so vanilla drop logic has nothing to spawn even
        // if some other path bypasses LivingDropsEvent cancellation.
        if (entity instanceof Mob mob) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                mob.m_21409_(slot, 0.0f);
            }
        }
        if (entity instanceof InventoryCarrier carrier) {
            carrier.m_35311_().m_6211_();
        }

        entity.m_6703_(null);

        DeepSpaceMod.LOGGER.info("[Deathless] Queued respawn for {} ({}) at [{},{},{}] in {} (tick {}, delay {})",
                entity.m_20148_(), typeId,
                (int) entity.m_20185_(), (int) entity.m_20186_(), (int) entity.m_20189_(),
                entry.dimensionId, respawnTick, delay);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // This runs even when onLivingDeath queued nothing, for example for an unregistered type,
        // so any tagged non-player loses its drops; unlike onLivingDeath it has no server-side
        // check.
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        event.getDrops().clear();
        event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onXpDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        event.setDroppedExperience(0);
        event.setCanceled(true);
    }
}
