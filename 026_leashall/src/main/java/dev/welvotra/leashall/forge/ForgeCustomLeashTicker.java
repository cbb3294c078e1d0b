/*
 * Runs once per server-level tick for custom leashes: each supported, leashed entity has its
 * holder resolved, then is pulled toward that holder, cut loose when over-stretched, or cleared
 * when the holder is gone. The links that survive are gathered into entries, which on every tenth
 * game tick become a snapshot for clients with the channel and particles for the other viewers. A
 * failure on one entity is logged and the loop moves on to the next.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.custom.CustomHolderType;
import dev.welvotra.leashall.custom.CustomLeashController;
import dev.welvotra.leashall.custom.CustomLeashEntry;
import dev.welvotra.leashall.custom.CustomLeashParticleTrace;
import dev.welvotra.leashall.custom.CustomLeashPhysics;
import dev.welvotra.leashall.custom.CustomLeashTargets;
import dev.welvotra.leashall.custom.HolderResolution;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

@UtilityClass
public class ForgeCustomLeashTicker {
    public static void tickLevel(ServerLevel level) {
        List<CustomLeashEntry> entries = new ArrayList<>();
        // Read once per tick, so every entity in this pass sees the same value even if a config
        // reload replaces the settings mid-loop.
        boolean disableLeashBreak = ForgeLeashConfig.getSettings().disableLeashBreak();
        for (Entity entity : level.m_8583_()) {
            try {
                tickEntity(level, entity, disableLeashBreak, entries);
            } catch (Throwable throwable) {
                LeashAllForge.LOGGER.error("[LeashAll] error in onLevelTick for entity {}", entity, throwable);
            }
        }

        // Snapshots and particles are only sent every 10 ticks.
        if (level.m_46467_() % 10L != 0L) {
            // Entries are rebuilt from scratch every tick, so on skipped ticks they are simply
            // dropped while the pull still ran. Example: m_46467_() values 20 and 30 send, 25
            // returns here.
            return;
        }

        // sendSnapshot skips players without the channel, and isModPresent is passed on so the
        // particle trace targets exactly those players.
        for (ServerPlayer player : level.m_6907_()) {
            ForgeCustomLeashNetworking.sendSnapshot(player, entries);
        }
        CustomLeashParticleTrace.traceForModlessViewers(level, entries,
                ForgeCustomLeashNetworking::isModPresent,
                throwable -> LeashAllForge.LOGGER.error("[LeashAll] error emitting leash particles", throwable));
    }

    private static void tickEntity(ServerLevel level, Entity entity, boolean disableLeashBreak, List<CustomLeashEntry> entries) {
        if (!CustomLeashTargets.isSupportedTarget(entity) || !ForgeCustomLeashData.isLeashed(entity)) {
            return;
        }

        HolderResolution resolution = ForgeCustomLeashData.resolve(level, entity);
        // An entity whose holder is not loaded keeps its leash data but is neither pulled nor
        // included in this tick's entries.
        if (resolution.isHolderNotLoaded()) {
            return;
        }

        // Leash data that resolves to no holder at all is cleared.
        if (resolution.holderType() == CustomHolderType.NONE) {
            ForgeCustomLeashData.clear(entity, true);
            return;
        }

        if (resolution.holderType() == CustomHolderType.ENTITY) {
            Vec3 holderAnchor = CustomLeashPhysics.getAnchor(resolution.entityHolder());
            if (pullOrBreak(entity, holderAnchor, disableLeashBreak)) {
                // Entity links carry the holder's m_19879_() and a null position, while fence
                // links below carry 0 and the fence position.
                entries.add(new CustomLeashEntry(entity.m_19879_(), CustomHolderType.ENTITY, resolution.entityHolder().m_19879_(), null));
            }
            return;
        }

        BlockPos fencePos = resolution.fencePos();
        // A fence result without a position is handled like a missing holder.
        if (fencePos == null) {
            ForgeCustomLeashData.clear(entity, true);
            return;
        }

        if (pullOrBreak(entity, CustomLeashPhysics.getFenceAnchor(fencePos), disableLeashBreak)) {
            entries.add(new CustomLeashEntry(entity.m_19879_(), CustomHolderType.FENCE, 0, fencePos));
        }
    }

    /**
     * Returns false after clearing the leash when breaking is enabled and shouldBreak reports the
     * link as over-stretched; otherwise applies the follow pull and returns true, which tells the
     * caller to record the entry.
     */
    private static boolean pullOrBreak(Entity entity, Vec3 holderAnchor, boolean disableLeashBreak) {
        if (!disableLeashBreak && CustomLeashController.shouldBreak(entity, holderAnchor)) {
            ForgeCustomLeashData.clear(entity, true);
            return false;
        }

        CustomLeashController.applyFollowPull(entity, holderAnchor);
        return true;
    }
}
