package com.torlerel.deathless;

import com.torlerel.DeepSpaceMod;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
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
 * Captures Deep Space NPC/mob deaths and queues them for delayed respawn.
 *
 * <p><strong>Player immunity:</strong> all player deaths are ignored entirely —
 * players respawn via vanilla mechanics.
 *
 * <p>Three event hooks:
 * <ol>
 *   <li>{@link LivingDeathEvent} at {@link EventPriority#HIGHEST} — records death
 *       data into {@link DeathlessWorldData} (before other mods clear anything).</li>
 *   <li>{@link LivingDropsEvent} at {@link EventPriority#HIGHEST} — deletes the
 *       dying mob's item drops (for {@code deathless} mobs only, players and traders excluded).</li>
 *   <li>{@link LivingExperienceDropEvent} at {@link EventPriority#HIGHEST} — denies
 *       the dying mob's XP drop (same exclusions).</li>
 * </ol>
 */
public final class DeathlessDeathHandler {

    /**
     * TraderDeathlessEnforcer restores this tag, so both classes must share this exact string;
     * entities in saved worlds carry the current value.
     */
    public static final String DEATHLESS_TAG = "deathless";

    /** Minimum delay before respawn: 30 seconds. */
    private static final int MIN_DELAY_TICKS = 600;
    /** Maximum delay before respawn: 60 seconds. */
    private static final int MAX_DELAY_TICKS = 1200;
    /** Fixed delay for faction-trader respawns: 60 seconds. */
    private static final int TRADER_DELAY_TICKS = 1200;

    private final Random random = new Random();

    /**
     * Capture the death and queue deferred respawn data.
     *
     * <p>Runs at {@link EventPriority#HIGHEST} so we capture position/type before
     * other mods mutate the entity state.
     *
     * <p>Players are ignored entirely — no death tracking or respawn queuing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Only server levels are handled, because the respawn data lives on the server.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Players may die in Deep Space — we do not track or respawn them.
        if (entity instanceof Player) return;

        // Only manage deathless-tagged entities
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;

        // The "trader" tag selects the fixed delay and keeps equipment, inventory, item drops and
        // XP.
        boolean isFactionTrader = entity.m_19880_().contains("trader");

        MinecraftServer server = level.m_7654_();
        if (server == null) return;

        // The type id is stored as a string in the entry, so an entity without one cannot be
        // queued.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (typeId == null) {
            DeepSpaceMod.LOGGER.warn("[Deathless] Entity {} has no registered type id — cannot queue respawn", entity);
            return;
        }

        // Save full NBT before the entity is mutated
        CompoundTag nbt = new CompoundTag();
        // This snapshot is taken before the drop chances, inventory and last attacker are changed
        // below, so it keeps their original values.
        entity.m_20240_(nbt);

        // Calculate respawn tick.
        // Faction traders use a fixed 60s delay; others roll 30–60s.
        long delay = isFactionTrader ? TRADER_DELAY_TICKS
                : (long) (MIN_DELAY_TICKS + random.nextInt(MAX_DELAY_TICKS - MIN_DELAY_TICKS + 1));

        // Prefer the overworld game time so respawn ticks share one clock
        // across dimensions; fall back to this level's game time.
        ServerLevel overworld = server.m_129783_();
        // Reading the overworld time gives every dimension's respawn ticks the same clock.
        long now = (overworld != null)
                ? overworld.m_46467_()
                : level.m_46467_();
        // For example, now 10000 plus a delay of 600 + nextInt(601), which is 600 to 1200, gives a
        // tick between 10600 and 11200; traders always get 11200.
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

        // Guard against duplicate death handling for the same entity
        DeathlessWorldData data = DeathlessWorldData.getOrCreate(server);
        // A duplicate returns before any clearing below, so a second death event changes nothing.
        boolean added = data.addIfAbsent(entry);
        if (!added) {
            DeepSpaceMod.LOGGER.debug("[Deathless] Duplicate death for {} ({}) — skipping", entity.m_20148_(), typeId);
            return;
        }

        // Zero all equipment drop chances so equipment is not dropped.
        // EXCEPT for faction traders: they should retain their loot/kit.
        if (!isFactionTrader && entity instanceof Mob mob) {
            // Every slot, hands and armour alike, gets a drop chance of 0.
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                mob.m_21409_(slot, 0.0F);
            }
        }

        // Also wipe InventoryCarrier inventory (e.g. villagers).
        if (!isFactionTrader && entity instanceof InventoryCarrier carrier) {
            carrier.m_35311_().m_6211_();
        }

        // Clear the last attacker
        entity.m_6703_(null);

        // Coordinates are truncated to int for the log only; the entry keeps the doubles.
        DeepSpaceMod.LOGGER.info("[Deathless] Queued respawn for {} ({}) at [{},{},{}] in {} (tick {}, delay {})",
                entity.m_20148_(), typeId,
                (int) entity.m_20185_(), (int) entity.m_20186_(), (int) entity.m_20189_(),
                entry.dimensionId, respawnTick, delay);
    }

    /**
     * Delete item drops for {@code deathless}-tagged mobs, except faction traders.
     *
     * <p>Runs at {@link EventPriority#HIGHEST} to fire before any other mod
     * adds items to the drops collection.
     *
     * <p>Players are ignored — vanilla drop logic handles their inventory.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Players are not managed — vanilla drop logic applies.
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        // Faction traders keep their drops
        if (entity.m_19880_().contains("trader")) return;
        // Silent deletion.
        event.getDrops().clear();
        // Clearing the list as well as cancelling leaves nothing for listeners that still receive
        // cancelled events.
        event.setCanceled(true);
    }

    /**
     * Deny experience drops for {@code deathless} mobs, except faction traders.
     *
     * <p>Players are not managed by this handler.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = false)
    public void onXpDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) return;
        if (!entity.m_19880_().contains(DEATHLESS_TAG)) return;
        // Faction traders keep their XP drop.
        if (entity.m_19880_().contains("trader")) return;
        // As with drops, the amount is zeroed and the event cancelled, so later listeners see 0.
        event.setDroppedExperience(0);
        event.setCanceled(true);
    }
}
