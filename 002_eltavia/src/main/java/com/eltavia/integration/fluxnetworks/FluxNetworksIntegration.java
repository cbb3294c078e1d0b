package com.eltavia.integration.fluxnetworks;

import com.eltavia.EltaViaMod;
import com.eltavia.ship.ShipStructure;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Post-warp refresh for Flux Networks devices that moved with a ship.
 *
 * <p>Flux Networks devices ({@code TileFluxDevice} subclasses) store their position in a
 * {@code GlobalPos mGlobalPos} field. After a warp the device block physically moves to a new
 * position but {@code mGlobalPos} still holds the old coordinates.
 *
 * <p>After a warp we scan the destination positions for any {@code TileFluxDevice}
 * instance, overwrite {@code mGlobalPos} with the new dimension + position, mark the block
 * entity changed and re-assign its level.
 *
 * <p>All access goes through reflection, resolved lazily on first use.
 */
public final class FluxNetworksIntegration {

    private static final String TILE_FLUX_DEVICE_CLASS = "sonar.fluxnetworks.common.device.TileFluxDevice";

    private static Class<?> tileFluxDeviceClass = null;
    private static Field globalPosField = null;
    private static boolean initDone = false;
    private static boolean available = false;

    private FluxNetworksIntegration() {}

    // ── Init ──────────────────────────────────────────────────────────────────

    private static void init() {
        if (initDone) return;
        initDone = true;
        try {
            tileFluxDeviceClass = Class.forName(TILE_FLUX_DEVICE_CLASS);
            globalPosField = tileFluxDeviceClass.getDeclaredField("mGlobalPos");
            globalPosField.setAccessible(true);
            available = true;
            EltaViaMod.LOGGER.info("[FluxNetworks] Integration initialised — reflection handles ready.");
        } catch (ClassNotFoundException e) {
            EltaViaMod.LOGGER.info("[FluxNetworks] TileFluxDevice class not found — integration disabled.");
        } catch (NoSuchFieldException e) {
            EltaViaMod.LOGGER.warn("[FluxNetworks] mGlobalPos field not found — integration disabled.");
        } catch (Exception e) {
            EltaViaMod.LOGGER.warn("[FluxNetworks] Reflection init failed: {}", e.getMessage());
        }
    }

    // ── Post-warp refresh ─────────────────────────────────────────────────────

    /**
     * Scans the destination ship positions for Flux Network device BEs and refreshes their
     * {@code mGlobalPos} to the new dimension + coordinates.
     *
     * @param destLevel   the destination server level
     * @param ship        the source ship (used to compute position offset)
     * @param destCore    the destination ship core position
     */
    public static void refreshAfterWarp(ServerLevel destLevel, ShipStructure ship, BlockPos destCore) {
        init();
        if (!available) return;

        BlockPos srcCore = ship.getCorePos();
        BlockPos offset   = destCore.m_121996_(srcCore);
        int count = 0;

        for (BlockPos srcPos : ship.getShipBlocks()) {
            BlockPos destPos = srcPos.m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_());
            BlockEntity be = destLevel.m_7702_(destPos);
            if (be == null || !tileFluxDeviceClass.isInstance(be)) continue;

            try {
                // Update mGlobalPos to the new position
                GlobalPos newGlobalPos = GlobalPos.m_122643_(destLevel.m_46472_(), destPos);
                globalPosField.set(be, newGlobalPos);
                // Mark dirty and re-assign the level so the device picks up the new position
                be.m_6339_();
                be.m_142339_(destLevel);
                count++;
                EltaViaMod.LOGGER.debug(
                        "[FluxNetworks] Refreshed device at {} -> GlobalPos updated to {}:{}",
                        destPos, destLevel.m_46472_().m_135782_(), destPos);
            } catch (Exception e) {
                EltaViaMod.LOGGER.warn("[FluxNetworks] Failed to refresh device at {}: {}", destPos, e.getMessage());
            }
        }

        if (count > 0) {
            EltaViaMod.LOGGER.info("[FluxNetworks] Refreshed {} Flux device(s) after warp in {}",
                    count, destLevel.m_46472_().m_135782_());
        }
    }
}
