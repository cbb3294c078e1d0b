/*
 * Limits which players faction mobs may keep as targets, using entity tags and a scoreboard. A
 * Pillager tagged "pirate" refuses a setTarget on a server player whose rep_pirate score is zero
 * or more, unless the player carries "pirate_hostile_to_player"; the same test runs every 100
 * ticks on its current target. Other mobs carrying one of the six faction tags drop a player
 * target that lacks that faction's matching hostile tag.
 */
package com.torlerel.mixin;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two responsibilities:
 *
 * 1. Intercept {@code setTarget} on Pillagers with the "pirate" tag to prevent
 *    targeting {@code ServerPlayer}s with pirate rep >= 0.
 *
 * 2. Periodic eviction: every 100 ticks faction mobs drop a player target that
 *    is no longer marked hostile to that faction (or, for pirates, has rep >= 0).
 */
@Mixin(Mob.class)
public class PirateTargetMixin {

    /**
     * The eviction check runs only when the mob's f_19797_ counter is a multiple of this value,
     * for example at 0, 100 and 200.
     */
    private static final int STALE_TARGET_CHECK_INTERVAL = 100;

    /**
     * Each key is a faction tag on the mob, and each value is the player tag that lets the mob
     * keep that player targeted. Map.of has no fixed iteration order, so for a mob with two
     * faction tags, which one is checked is not defined.
     */
    private static final Map<String, String> FACTION_HOSTILE_TAGS = Map.of(
            "scav",      "scav_hostile_to_player",
            "luna",      "luna_hostile_to_player",
            "auto",      "auto_hostile_to_player",
            "republic",  "republic_hostile_to_player",
            "collective","collective_hostile_to_player",
            "imax",      "imax_hostile_to_player"
    );

    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void deepspace$blockPirateTargetingGoodRepPlayer(
            @Nullable LivingEntity target,
            CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        if (!((Object) self instanceof Pillager)) return;
        if (!self.m_19880_().contains("pirate")) return;
        if (!(target instanceof ServerPlayer player)) return;

        // Player explicitly marked hostile to pirates — allow targeting
        if (player.m_19880_().contains("pirate_hostile_to_player")) return;

        int repValue = deepspace$getPirateRep(self, player);
        if (repValue >= 0) {
            ci.cancel();
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void deepspace$evictStaleFactionTarget(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        if (self.m_9236_().m_5776_()) return;
        if (self.f_19797_ % STALE_TARGET_CHECK_INTERVAL != 0) return;

        LivingEntity currentTarget = self.m_5448_();
        if (!(currentTarget instanceof ServerPlayer player)) return;

        Set<String> tags = self.m_19880_();
        Set<String> playerTags = player.m_19880_();

        // Pirates — rep-based eviction
        if (tags.contains("pirate") && (Object) self instanceof Pillager) {
            // A player tagged hostile to pirates stays targeted whatever their score.
            if (playerTags.contains("pirate_hostile_to_player")) return;
            int repValue = deepspace$getPirateRep(self, player);
            if (repValue >= 0) {
                self.m_6710_(null);
            }
            return;
        }

        // Non-pirate faction mobs — evict if the player lacks the faction's hostile tag
        for (Map.Entry<String, String> entry : FACTION_HOSTILE_TAGS.entrySet()) {
            if (tags.contains(entry.getKey())) {
                String hostileTag = entry.getValue();
                if (!playerTags.contains(hostileTag)) {
                    self.m_6710_(null);
                }
                // Returns after the first faction tag the mob has, so at most one faction is
                // tested per check.
                return;
            }
        }
    }

    /**
     * Returns -1 off the server, when the rep_pirate objective is missing, or when the player has
     * no score in it, so only a recorded score of 0 or more stops targeting.
     */
    private static int deepspace$getPirateRep(Mob mob, ServerPlayer player) {
        if (mob.m_9236_() instanceof ServerLevel serverLevel) {
            Scoreboard scoreboard = serverLevel.m_7654_().m_129896_();
            Objective objective = scoreboard.m_83477_("rep_pirate");
            if (objective == null) return -1;
            if (!scoreboard.m_83461_(player.m_6302_(), objective)) return -1;
            return scoreboard.m_83471_(player.m_6302_(), objective).m_83400_();
        }
        return -1;
    }
}
