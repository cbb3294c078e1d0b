/*
 * Registers CC:Tweaked peripheral providers so computers can wrap ship scanner and breeder reactor
 * block entities. init() hands two providers to ForgeComputerCraftAPI and logs each success. When
 * asked about a position, each provider checks what the level returns there. If it is its own
 * block entity type, the provider returns a LazyOptional whose supplier builds a new peripheral
 * around it; otherwise it returns an empty one.
 */
package com.torlerel.compat.cctweaked;

import com.torlerel.DeepSpaceMod;
import com.torlerel.blocks.BreederReactorBlockEntity;
import com.torlerel.blocks.ShipScannerBlockEntity;

import dan200.computercraft.api.ForgeComputerCraftAPI;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.IPeripheralProvider;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.LazyOptional;

public class DSCCTweakedCompat {

    /**
     * Both registrations share one try block. If the first throws, the second is never attempted.
     * Only the throwable's message is logged, not its stack trace.
     */
    public static void init() {
        try {
            ForgeComputerCraftAPI.registerPeripheralProvider(new ShipScannerProvider());
            DeepSpaceMod.LOGGER.info("[DeepSpace:CC] Peripheral 'ship_scanner' registered.");
            ForgeComputerCraftAPI.registerPeripheralProvider(new BreederReactorProvider());
            DeepSpaceMod.LOGGER.info("[DeepSpace:CC] Peripheral 'breeder_reactor' registered.");
        } catch (Throwable t) {
            DeepSpaceMod.LOGGER.error("[DeepSpace:CC] Failed to register peripheral: {}", t.getMessage());
        }
    }

    private static class ShipScannerProvider implements IPeripheralProvider {
        @Nonnull
        @Override
        public LazyOptional<IPeripheral> getPeripheral(@Nonnull Level world,
                                                       @Nonnull BlockPos pos,
                                                       @Nonnull Direction side) {
            // The side argument is ignored, so every face of the scanner block exposes the same
            // peripheral.
            if (world.m_7702_(pos) instanceof ShipScannerBlockEntity be) {
                return LazyOptional.of(() -> new ShipScannerPeripheral(be));
            }
            return LazyOptional.empty();
        }
    }

    private static class BreederReactorProvider implements IPeripheralProvider {
        @Nonnull
        @Override
        public LazyOptional<IPeripheral> getPeripheral(@Nonnull Level world,
                                                       @Nonnull BlockPos pos,
                                                       @Nonnull Direction side) {
            // The peripheral is built only when the LazyOptional is resolved, and each lookup
            // makes a new instance; equality by position in the peripheral keeps those instances
            // comparable.
            if (world.m_7702_(pos) instanceof BreederReactorBlockEntity be) {
                return LazyOptional.of(() -> new BreederReactorPeripheral(be));
            }
            return LazyOptional.empty();
        }
    }
}
