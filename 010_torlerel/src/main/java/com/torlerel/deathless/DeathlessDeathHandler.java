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
 * Intercepts death events for entities tagged with {@code "deathless"}.
 *
 * Flow per death:
 *   1. If the dying entity is tagged {@code deathless} and NOT {@code trader},
 *      snapshot its NBT, position and dimension, and queue a respawn entry in
 *      {@link DeathlessWorldData}.
 *   2. Cancel the loot/XP drop events so no items or experience drop.
 *   3. Zero equipment drop chances and clear any carried inventory.
 */
public final class DeathlessDeathHandler {

    public static final String DEATHLESS_TAG = "deathless";

    // Delay range in ticks. 30-60 s @ 20 tps.
    private static final int MIN_DELAY_TICKS = 600;
    /**
     * The bounds are inclusive: 600 + nextInt(601) yields 600..1200 ticks.
     */
    private static final int MAX_DELAY_TICKS = 1200;

    private final Random random = new Random();

    /**
     * Capture the entity state and queue its respawn at HIGHEST priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Client-side deaths are ignored. Only the server queues respawns.
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel)) return;
        // Never apply Deathless to players
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        // Trader-tagged entities die normally. The drop handlers below skip them too, so they
        // still drop loot and XP.
        if (entity.m_19880_().contains("trader")) return;

        MinecraftServer server = serverLevel.m_7654_();
        if (server == null) return;

        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeId == null) {
            DeepSpaceMod.LOGGER.warn("[Deathless] Entity {} has no registered type id — cannot queue respawn", entity);
            return;
        }

        // Snapshot BEFORE any cleanup.
        CompoundTag nbt = new CompoundTag();
        // The snapshot is taken before drop chances are zeroed and the inventory is cleared, so
        // the stored NBT keeps the original equipment, chances and inventory.
        entity.m_20240_(nbt);

        // For example, 600 + 347 gives a delay of 947 ticks, about 47 s at 20 tps.
        long delay = MIN_DELAY_TICKS + random.nextInt(MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1);
        // Schedule against the overworld clock, falling back to this level's clock
        long now = server.m_129783_() != null ? server.m_129783_().m_46467_() : serverLevel.m_46467_();
        long respawnTick = now + delay;

        DeathlessEntry entry = new DeathlessEntry(
            entity.m_20148_(),
            typeId.toString(),
            nbt,
            entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
            entity.m_146908_(), entity.m_146909_(),
            serverLevel.m_46472_().m_135782_().toString(),
            respawnTick
        );

        // Register the pending entry BEFORE touching the live entity; skip duplicates.
        DeathlessWorldData data = DeathlessWorldData.getOrCreate(server);
        // A false result means an entry already exists for this death. Returning early leaves the
        // live entity untouched a second time.
        boolean queued = data.addIfAbsent(entry);
        if (!queued) {
            DeepSpaceMod.LOGGER.debug("[Deathless] Duplicate death for {} ({}) — skipping", entity.m_20148_(), typeId);
            return;
        }

        // Zero equipment drop chances so nothing can dupe via a re-spawn.
        if (entity instanceof Mob mob) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                mob.m_21409_(slot, 0f);
            }
        }
        if (entity instanceof InventoryCarrier carrier) {
            carrier.m_35311_().m_6211_();
        }

        // Clear the last attacker reference.
        entity.m_6703_(null);

        DeepSpaceMod.LOGGER.info("[Deathless] Queued respawn for {} ({}) at [{},{},{}] in {} (tick {}, delay {})",
            entity.m_20148_(), typeId,
            (int) entity.m_20185_(), (int) entity.m_20186_(), (int) entity.m_20189_(),
            entry.dimensionId, respawnTick, delay);
    }

    /** Block loot drops. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // These are the same tag filters as onLivingDeath, but there is no server or queue check.
        // Drops are blocked even when no respawn was queued, for example when the entity has no
        // type id.
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        if (entity.m_19880_().contains("trader")) return;
        // The list is cleared as well as cancelled, so any listener that still receives the event
        // sees no drops.
        event.getDrops().clear();
        event.setCanceled(true);
    }

    /** Block XP drops. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onXpDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        if (entity.m_19880_().contains("trader")) return;
        // XP is zeroed as well as cancelled, so a listener that still receives the event sees no
        // experience.
        event.setDroppedExperience(0);
        event.setCanceled(true);
    }
}
