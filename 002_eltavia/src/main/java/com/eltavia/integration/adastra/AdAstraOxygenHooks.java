package com.eltavia.integration.adastra;

import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.compartment.CompartmentGraphCache;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.oxygen.InternalTankManager;
import com.eltavia.ship.ShipChunkIndex;
import com.eltavia.ship.ShipGraph;

import earth.terrarium.adastra.api.events.AdAstraEvents;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Hooks Ad Astra's oxygen and temperature tick events so that positions
 * covered by EltaVia oxygen are exempt from Ad Astra's own handling.
 *
 * Events hooked:
 * - {@code OxygenTickEvent}
 * - {@code ColdTemperatureTickEvent}
 * - {@code HotTemperatureTickEvent}
 * - {@code EnvironmentTickEvent}
 */
public final class AdAstraOxygenHooks {

    /**
     * Static-only holder; never instantiated.
     */
    private AdAstraOxygenHooks() {}

    /** Registers all Ad Astra event hooks. */
    public static void init() {
        registerOxygenTickEvent();
        registerColdTemperatureTickEvent();
        registerHotTemperatureTickEvent();
        registerEnvironmentTickEvent();
    }

    // ------------------------------------------------------------------
    // Helper: returns true if a pos has EltaVia oxygen coverage
    // ------------------------------------------------------------------

    /**
     * Returns true if the field providers give oxygen coverage at the given position
     * and the position is inside a ship's bounds or a linked distributor's coverage.
     */
    private static boolean hasEltaViaOxygen(Level level, BlockPos pos) {
        // Field provider coverage is required; fuel is checked against the internal tanks.
        if (!FieldProviderRegistry.get().hasOxygenCoverage(level, pos,
                InternalTankManager.get()::hasFuel)) {
            return false;
        }
        try {
            Set<ShipCoreBlockEntity> ships = ShipChunkIndex.getShipsAt(level, pos);
            for (ShipCoreBlockEntity core : ships) {
                ShipGraph graph = core.getShipGraph();
                // The first ship whose graph contains pos is enough. Ships with no graph yet are
                // skipped.
                if (graph != null && graph.isInsideBounds(pos)) return true;
            }
        } catch (Throwable ignored) {}
        // Check distributor coverage via static cache
        return CompartmentGraphCache.get().isInsideLinkedDistributorCoverage(pos);
    }

    /**
     * Like {@link #hasEltaViaOxygen}, but only requires any active oxygen field at pos.
     */
    private static boolean hasEltaViaAnyGas(Level level, BlockPos pos) {
        // Field provider coverage is required; fuel is checked against the internal tanks.
        if (!FieldProviderRegistry.get().hasAnyActiveOxygenField(level, pos,
                InternalTankManager.get()::hasFuel)) {
            return false;
        }
        try {
            Set<ShipCoreBlockEntity> ships = ShipChunkIndex.getShipsAt(level, pos);
            for (ShipCoreBlockEntity core : ships) {
                ShipGraph graph = core.getShipGraph();
                if (graph != null && graph.isInsideBounds(pos)) return true;
            }
        } catch (Throwable ignored) {}
        return CompartmentGraphCache.get().isInsideLinkedDistributorCoverage(pos);
    }

    // ------------------------------------------------------------------
    // Event hooks — each listener returns false where EltaVia
    // provides coverage and true everywhere else.
    // ------------------------------------------------------------------

    private static void registerOxygenTickEvent() {
        // Returning false marks the position as covered by EltaVia, exempting the entity from Ad
        // Astra's oxygen handling.
        AdAstraEvents.OxygenTickEvent.register((level, entity) -> {
            BlockPos pos = entity.m_20183_();
            return !hasEltaViaOxygen(level, pos);
        });
    }

    /**
     * Cold and hot ticks use the stricter oxygen check, so a position with only another active gas
     * field still gets temperature effects.
     */
    private static void registerColdTemperatureTickEvent() {
        AdAstraEvents.ColdTemperatureTickEvent.register((level, entity) -> {
            BlockPos pos = entity.m_20183_();
            return !hasEltaViaOxygen(level, pos);
        });
    }

    private static void registerHotTemperatureTickEvent() {
        AdAstraEvents.HotTemperatureTickEvent.register((level, entity) -> {
            BlockPos pos = entity.m_20183_();
            return !hasEltaViaOxygen(level, pos);
        });
    }

    private static void registerEnvironmentTickEvent() {
        // Block-position event: it uses the looser any-gas check, so any active oxygen field
        // exempts the position.
        AdAstraEvents.EnvironmentTickEvent.register((level, pos, state, delta) ->
                !hasEltaViaAnyGas(level, pos));
    }
}
