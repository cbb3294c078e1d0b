package com.eltavia.oxygen;

import com.eltavia.EltaViaMod;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.compartment.CompartmentGraphCache;
import com.eltavia.field.FieldProviderRegistry;
import com.eltavia.ship.ShipChunkIndex;
import com.eltavia.ship.ShipGraph;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class OxygenDecisionEngine {

    private OxygenDecisionEngine() {}

    public static boolean resolve(Level level, BlockPos pos, boolean vanillaOxygen) {
        if (vanillaOxygen) return true;

        // Tanks are judged through InternalTankManager::hasFuel, so a provider whose level is zero
        // or unknown gives no coverage.
        boolean fieldHasFuel = FieldProviderRegistry.get().hasOxygenCoverage(
                level, pos, InternalTankManager.get()::hasFuel);
        if (!fieldHasFuel) return false;

        // Any error while looking up ships is swallowed and the check falls through to distributor
        // coverage instead of failing the query.
        try {
            Set<ShipCoreBlockEntity> ships = ShipChunkIndex.getShipsAt(level, pos);
            for (ShipCoreBlockEntity core : ships) {
                ShipGraph graph = core.getShipGraph();
                if (graph != null && graph.isInsideBounds(pos)) return true;
            }
        } catch (Throwable ignored) {}

        return CompartmentGraphCache.get().isInsideLinkedDistributorCoverage(pos);
    }

    public static boolean resolve(Level level, BlockPos pos) {
        return resolve(level, pos, queryVanilla(level, pos));
    }

    /**
     * Same ordering as resolve, but any active oxygen field is enough to pass the field step.
     */
    public static boolean resolveAnyGas(Level level, BlockPos pos, boolean vanillaOxygen) {
        if (vanillaOxygen) return true;

        boolean fieldHasGas = FieldProviderRegistry.get().hasAnyActiveOxygenField(
                level, pos, InternalTankManager.get()::hasFuel);
        if (!fieldHasGas) return false;

        try {
            Set<ShipCoreBlockEntity> ships = ShipChunkIndex.getShipsAt(level, pos);
            for (ShipCoreBlockEntity core : ships) {
                ShipGraph graph = core.getShipGraph();
                if (graph != null && graph.isInsideBounds(pos)) return true;
            }
        } catch (Throwable ignored) {}

        return CompartmentGraphCache.get().isInsideLinkedDistributorCoverage(pos);
    }

    public static boolean resolveAnyGas(Level level, BlockPos pos) {
        return resolveAnyGas(level, pos, queryVanilla(level, pos));
    }

    private static boolean queryVanilla(Level level, BlockPos pos) {
        // Without Ad Astra loaded the reading is always false, so the answer rests entirely on
        // fields, ships and distributors.
        if (!EltaViaMod.AD_ASTRA_LOADED) return false;
        try {
            return OxygenApi.API.hasOxygen(level, pos);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
