package com.torlerel.entity;

import com.torlerel.DeepSpaceMod;
import com.torlerel.entity.goal.LunarianCombatGoal;
import com.torlerel.init.DSDimensions;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Injects faction-hostility goals into faction NPCs joining the Deep Space
 * dimension, based on their faction tag.
 *
 * Faction-vs-faction targeting follows HOSTILE_MAP: pirates target luna,
 * republic and collective; republic and auto target pirates; collective
 * targets auto and pirates. Scav, luna and IMAX have no faction enemies.
 *
 * Every faction NPC also targets players tagged {faction}_hostile_to_player.
 * Entities tagged "whitelisted" are never targeted.
 *
 * AbstractVillager subclasses get a LunarianCombatGoal, other PathfinderMobs
 * get a MeleeAttackGoal.
 */
public final class FactionGoalInjector {

    /**
     * Only pirate, republic, collective and auto have enemy lists. For scav, luna and imax, get
     * returns null and the faction-targeting goal is skipped. Every key here must also be a key of
     * PLAYER_HOSTILE_TAG_MAP, because ownFaction is only ever picked from that map.
     */
    private static final Map<String, List<String>> HOSTILE_MAP = Map.of(
        "pirate", List.of("luna", "republic", "collective"),
        "republic", List.of("pirate"),
        "collective", List.of("auto", "pirate"),
        "auto", List.of("pirate")
    );

    /**
     * The keys double as the faction tags themselves. A mob counts as a faction NPC only if it
     * carries one of these keys as a tag.
     */
    private static final Map<String, String> PLAYER_HOSTILE_TAG_MAP = Map.of(
        "pirate", "pirate_hostile_to_player",
        "republic", "republic_hostile_to_player",
        "collective", "collective_hostile_to_player",
        "auto", "auto_hostile_to_player",
        "scav", "scav_hostile_to_player",
        "luna", "luna_hostile_to_player",
        "imax", "imax_hostile_to_player"
    );

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Goals are only added in the Deep Space dimension. Mobs joining any other level are left
        // untouched.
        if (!DSDimensions.DEEP_SPACE.equals(event.getLevel().m_46472_())) {
            return;
        }
        // Level types other than ServerLevel return here, so goals only ever go onto server-side
        // mobs.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        if (!(event.getEntity() instanceof Mob mob)) return;

        // Defer goal injection to the server thread
        serverLevel.m_7654_().execute(() -> {
            // The mob can change state between joining and this task running, so it is checked
            // again here.
            if (!mob.m_6084_()) return;

            // Find which faction this mob belongs to
            Set<String> tags = mob.m_19880_();
            String ownFaction = null;
            // Map.of has no defined iteration order. A mob carrying two faction tags therefore
            // gets whichever tag is met first, and that choice may differ between runs.
            for (String factionTag : PLAYER_HOSTILE_TAG_MAP.keySet()) {
                if (tags.contains(factionTag)) {
                    ownFaction = factionTag;
                    break;
                }
            }

            if (ownFaction == null) return; // Not a faction NPC

            // Inject faction-hostility goal based on HOSTILE_MAP for ALL Mob types
            List<String> enemyFactions = HOSTILE_MAP.get(ownFaction);
            if (enemyFactions != null && !enemyFactions.isEmpty()) {
                List<String> targets = enemyFactions;
                // NearestAttackableTargetGoal rolls a 1-in-10 chance per tick to search, needs
                // line of sight, and does not need a reachable path. Priority 2 puts it behind the
                // shiphand raid goal (1) and ahead of player targeting (3).
                mob.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                    mob, LivingEntity.class, 10, true, false,
                    (entity) -> {
                        // Never target ourselves
                        if (entity == mob) return false;
                        // Never target whitelisted entities
                        if (entity.m_19880_().contains("whitelisted")) return false;
                        // Check if entity has any enemy faction tag
                        Set<String> entityTags = entity.m_19880_();
                        for (String enemyTag : targets) {
                            if (entityTags.contains(enemyTag)) return true;
                        }
                        return false;
                    }
                ));
            }

            // Tag a player must carry to be targeted by this faction
            final String hostileTag = PLAYER_HOSTILE_TAG_MAP.get(ownFaction);

            // Inject NearestAttackableTargetGoal for ServerPlayer at priority 3
            mob.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<ServerPlayer>(
                mob, ServerPlayer.class, 10, true, false,
                (player) -> {
                    // Never target whitelisted players
                    if (player.m_19880_().contains("whitelisted")) return false;
                    // hostileTag is never null here, since ownFaction was taken from this map's
                    // own keys.
                    return player.m_19880_().contains(hostileTag);
                }
            ) {
                // The target is dropped as soon as the player loses hostileTag, even mid-chase.
                // Otherwise the parent's rule decides.
                @Override
                public boolean m_8045_() {
                    // Continue targeting only while the player still has the hostile tag
                    LivingEntity target = this.f_26135_.m_5448_();
                    // Targets that are not ServerPlayers skip the tag check.
                    if (target instanceof ServerPlayer sp) {
                        if (!sp.m_19880_().contains(hostileTag)) return false;
                    }
                    return super.m_8045_();
                }
            });

            // ── Combat goals based on entity type ──
            //
            // AbstractVillager subclasses: LunarianCombatGoal at priority 2.
            // Other PathfinderMobs: melee goal at priority 4.
            if (mob instanceof AbstractVillager) {
                // This goes into f_21345_, not the f_21346_ list that holds the targeting goals.
                // The priority numbers of the two lists are independent.
                mob.f_21345_.m_25352_(2, new LunarianCombatGoal(mob, hostileTag, 1.0D));
                DeepSpaceMod.LOGGER.info("[FactionGoalInjector] Injected LunarianCombatGoal (prio 2) for {} (AbstractVillager subclass, hostile-tag: {})",
                    mob.m_6095_().m_147048_(), hostileTag);
            } else if (mob instanceof PathfinderMob pfMob) {
                // A speed factor of 1.0, and true keeps the chase going when the target is out of
                // sight.
                pfMob.f_21345_.m_25352_(4, new MeleeAttackGoal(pfMob, 1.0D, true));
            }

            // ── Shiphand raid-targeting goal ──
            // Shiphand entities also target entities tagged "raid_entity".
            if (tags.contains("shiphand")) {
                // Priority 1 puts raid entities ahead of enemy factions and hostile players for
                // shiphands.
                mob.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
                    mob, LivingEntity.class, 10, true, false,
                    (entity) -> {
                        if (entity == mob) return false;
                        // Never target whitelisted entities
                        if (entity.m_19880_().contains("whitelisted")) return false;
                        // Target raid-involved entities
                        return entity.m_19880_().contains("raid_entity");
                    }
                ));
                DeepSpaceMod.LOGGER.info("[FactionGoalInjector] Injected shiphand raid-targeting goal (prio 1) for {} (faction: {})",
                    mob.m_6095_().m_147048_(), ownFaction);
            }

            boolean hasFactionEnemies = enemyFactions != null && !enemyFactions.isEmpty();
            if (mob instanceof AbstractVillager) {
                DeepSpaceMod.LOGGER.info("[FactionGoalInjector] Injected {} + LunarianCombatGoal(prio 2) for {} (faction: {}, hostile-tag: {}{})",
                    hasFactionEnemies ? "faction-targeting" : "player-targeting",
                    mob.m_6095_().m_147048_(), ownFaction, hostileTag,
                    hasFactionEnemies ? ", faction-targets: " + enemyFactions : "");
            } else if (mob instanceof PathfinderMob) {
                DeepSpaceMod.LOGGER.info("[FactionGoalInjector] Injected {} for {} (faction: {}, player-hostile-tag: {}{})",
                    hasFactionEnemies ? "faction + player targeting + melee goals" : "player targeting + melee goals",
                    mob.m_6095_().m_147048_(), ownFaction, hostileTag,
                    hasFactionEnemies ? ", faction-targets: " + enemyFactions : "");
            } else {
                // Plain Mobs receive the targeting goals but no attack goal.
                DeepSpaceMod.LOGGER.info("[FactionGoalInjector] Injected {} for {} (faction: {}, player-hostile-tag: {}{}) — not a PathfinderMob, skipping melee inject",
                    hasFactionEnemies ? "faction + player targeting goals" : "player targeting goal",
                    mob.m_6095_().m_147048_(), ownFaction, hostileTag,
                    hasFactionEnemies ? ", faction-targets: " + enemyFactions : "");
            }
        });
    }
}
