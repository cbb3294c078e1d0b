/*
 * Checks FTB Chunks claims before a ship warp and sends the player a map waypoint for the
 * destination. hasPermission maps every ship block to its destination using the block's offset
 * from the ship core, and canMoveShip uses the source positions as they are; both look up each
 * chunk only once. Both checks pass when FTB Chunks is not loaded or the player is not a
 * ServerPlayer, and both fail closed on any thrown error. addWaypoint builds and sends its packet
 * through reflection, so a failed lookup is only logged.
 */
package com.eltavia.integration.ftbchunks;

import com.eltavia.EltaViaMod;
import com.eltavia.ship.ShipStructure;

/**
 * Compat layer for FTB Chunks.
 *
 * Provides:
 * - hasPermission()     — verifies destination chunk team ownership during warp execution
 * - canMoveShip()       — verifies source chunks are owned before warp
 * - addWaypoint()       — adds warp destination waypoint to the requestor's FTB Chunks map
 *
 * The waypoint packet is resolved through reflection.
 */
public class FTBChunksIntegration {

    /**
     * Only logs; no state is set, so the other methods do not depend on this being called.
     */
    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] FTB Chunks integration initialized.");
    }

    // -------------------------------------------------------------------------
    /**
     * Returns true if the player has permission to warp the ship to destLevel/destCore,
     * i.e., all destination positions are in unclaimed territory or the player's territory.
     *
     * If FTB Chunks is not loaded, always returns true.
     */
    public static boolean hasPermission(
            net.minecraft.world.entity.player.Player player,
            net.minecraft.server.level.ServerLevel destLevel,
            ShipStructure ship,
            net.minecraft.core.BlockPos destCore
    ) {
        // Without FTB Chunks the warp is allowed unchecked, and a non-server player is also let
        // through because there is no ServerPlayer UUID to test.
        if (!EltaViaMod.FTB_CHUNKS_LOADED) return true;
        if (!(player instanceof net.minecraft.server.level.ServerPlayer sp)) return true;

        try {
            net.minecraft.core.BlockPos srcCore = ship.getCorePos();
            // Many ship blocks share a chunk, so this set keeps each chunk's claim to a single
            // lookup.
            java.util.Set<Long> checkedChunks = new java.util.HashSet<>();
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimKey = destLevel.m_46472_();

            dev.ftb.mods.ftbchunks.api.ClaimedChunkManager manager =
                    dev.ftb.mods.ftbchunks.api.FTBChunksAPI.api().getManager();

            for (net.minecraft.core.BlockPos shipPos : ship.getShipBlocks()) {
                // The destination keeps each block's offset from the core, e.g. core (0,64,0)
                // moved to (100,64,100) sends block (3,65,-2) to (103,65,98).
                net.minecraft.core.BlockPos delta = shipPos.m_121996_(srcCore);
                net.minecraft.core.BlockPos destPos = destCore.m_121955_(delta);

                // The shift by 4 is floor division by 16 and stays correct for negatives: x=103
                // gives chunk 6, and x=-1 gives chunk -1 rather than 0.
                int cx = destPos.m_123341_() >> 4;
                int cz = destPos.m_123343_() >> 4;
                long key = net.minecraft.world.level.ChunkPos.m_45589_(cx, cz);
                // add returns false for a chunk key already seen, so later blocks in the same
                // chunk skip the lookup.
                if (!checkedChunks.add(key)) continue;

                dev.ftb.mods.ftblibrary.math.ChunkDimPos chunkDimPos =
                        new dev.ftb.mods.ftblibrary.math.ChunkDimPos(dimKey, cx, cz);
                dev.ftb.mods.ftbchunks.api.ClaimedChunk claimed = manager.getChunk(chunkDimPos);
                if (claimed == null) continue; // unclaimed = ok
                dev.ftb.mods.ftbchunks.api.ChunkTeamData teamData = claimed.getTeamData();
                java.util.UUID playerUUID = sp.m_20148_();
                // Only team membership counts, and the first destination chunk held by another
                // team rejects the whole warp.
                if (!teamData.isTeamMember(playerUUID)) {
                    EltaViaMod.LOGGER.info(
                            "[EltaVia:FTBChunks] Warp blocked for {} -- chunk ({},{}) in {} is claimed by another team",
                            player.m_7755_().getString(), cx, cz, dimKey.m_135782_());
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            EltaViaMod.LOGGER.error("[EltaVia:FTBChunks] Permission check failed: {}", t.getMessage());
            return false;
        }
    }

    /**
     * Returns true if the player is allowed to move ships from the given source chunks.
     * I.e., the source chunks belong to the player's team (or are unclaimed).
     */
    public static boolean canMoveShip(
            net.minecraft.world.entity.player.Player player,
            net.minecraft.server.level.ServerLevel srcLevel,
            ShipStructure ship
    ) {
        if (!EltaViaMod.FTB_CHUNKS_LOADED) return true;
        if (!(player instanceof net.minecraft.server.level.ServerPlayer sp)) return true;

        try {
            dev.ftb.mods.ftbchunks.api.ClaimedChunkManager manager =
                    dev.ftb.mods.ftbchunks.api.FTBChunksAPI.api().getManager();
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimKey =
                    srcLevel.m_46472_();
            java.util.Set<Long> checkedChunks = new java.util.HashSet<>();

            // Source blocks are checked at their current positions in srcLevel's dimension, with
            // no core offset applied.
            for (net.minecraft.core.BlockPos pos : ship.getShipBlocks()) {
                int cx = pos.m_123341_() >> 4;
                int cz = pos.m_123343_() >> 4;
                long key = net.minecraft.world.level.ChunkPos.m_45589_(cx, cz);
                if (!checkedChunks.add(key)) continue;

                dev.ftb.mods.ftblibrary.math.ChunkDimPos cdp =
                        new dev.ftb.mods.ftblibrary.math.ChunkDimPos(dimKey, cx, cz);
                dev.ftb.mods.ftbchunks.api.ClaimedChunk claimed = manager.getChunk(cdp);
                if (claimed == null) continue;
                java.util.UUID playerUUID = sp.m_20148_();
                // A chunk claimed by a team the player is not in stops the move, the same rule as
                // the destination check.
                if (!claimed.getTeamData().isTeamMember(playerUUID)) {
                    EltaViaMod.LOGGER.info(
                            "[EltaVia:FTBChunks] Move blocked for {} -- source chunk ({},{}) claimed by another team",
                            player.m_7755_().getString(), cx, cz);
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            EltaViaMod.LOGGER.error("[EltaVia:FTBChunks] canMoveShip check failed: {}", t.getMessage());
            return false;
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Adds a warp destination waypoint to the requestor's FTB Chunks client map view
     * by sending a server-to-client packet. Failures are logged.
     */
    public static void addWaypoint(
            net.minecraft.server.level.ServerPlayer player,
            String name, int x, int y, int z, String dimStr
    ) {
        try {
            // Resolve ResourceKey<Level> from dimension string
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimKey = null;
            // The name is compared against the string form of each loaded level key, such as
            // minecraft:the_nether.
            for (net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> key
                    : player.m_20194_().m_129784_()) {
                if (key.m_135782_().toString().equals(dimStr)) { dimKey = key; break; }
            }
            if (dimKey == null) {
                EltaViaMod.LOGGER.warn("[EltaVia:FTBChunks] Unknown dimension '{}' for waypoint -- using player's current dim", dimStr);
                // An unmatched name does not abort; the waypoint is placed in the player's current
                // dimension.
                dimKey = player.m_9236_().m_46472_();
            }

            net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
            net.minecraft.core.GlobalPos gPos = net.minecraft.core.GlobalPos.m_122643_(dimKey, pos);

            int color = 0x55FFFF; // AQUA
            // The packet class is looked up by name, and it must have a (String, GlobalPos, int,
            // boolean) constructor and a sendTo(ServerPlayer) method; a missing class or member
            // lands in the catch below.
            Class<?> packetClass = Class.forName("dev.ftb.mods.ftbchunks.net.AddWaypointPacket");
            java.lang.reflect.Constructor<?> ctor = packetClass.getConstructor(
                    String.class, net.minecraft.core.GlobalPos.class, int.class, boolean.class);
            Object packet = ctor.newInstance(name, gPos, color, false);
            java.lang.reflect.Method sendTo = packetClass.getMethod("sendTo",
                    net.minecraft.server.level.ServerPlayer.class);
            sendTo.invoke(packet, player);
            EltaViaMod.LOGGER.info("[EltaVia:FTBChunks] Waypoint '{}' sent to {} at [{},{},{}] in {}",
                    name, player.m_7755_().getString(), x, y, z, dimStr);
        } catch (Throwable t) {
            // Failures are only logged, so the caller gets no signal that the waypoint was not
            // sent.
            EltaViaMod.LOGGER.error("[EltaVia:FTBChunks] addWaypoint failed: {}", t.getMessage());
        }
    }
}
