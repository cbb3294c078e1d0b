/*
 * Turns a block position into a ComputerCraft peripheral by checking which of five block entity
 * classes sits there and wrapping it in the matching peripheral class. Any other block gives an
 * empty optional, so a computer sees no peripheral there.
 */
package com.eltavia.integration.cctweaked;

import com.eltavia.blockentity.BaseTurretBlockEntity;
import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.blockentity.ShipLaserBlockEntity;
import com.eltavia.blockentity.TradingMachineBlockEntity;
import com.eltavia.blockentity.WeaponsCoreBlockEntity;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.IPeripheralProvider;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.LazyOptional;

public class EltaViaPeripheralProvider implements IPeripheralProvider
{
    @Nonnull
    @Override
    public LazyOptional<IPeripheral> getPeripheral(@Nonnull Level world, @Nonnull BlockPos pos,
                                                    @Nonnull Direction side)
    {
        // The side argument is never read, so every face of the block offers the same peripheral.
        // The instanceof checks run in order, so a block entity matching more than one class gets
        // the first match. A null block entity matches none of them and falls through to the empty
        // result.
        BlockEntity be = world.m_7702_(pos);
        if (be instanceof ShipCoreBlockEntity core) {
            // The supplier builds the peripheral only when the optional is resolved, not here.
            return LazyOptional.of(() -> new ShipCorePeripheral(core));
        }
        if (be instanceof ShipLaserBlockEntity laser) {
            return LazyOptional.of(() -> new ShipLaserPeripheral(laser));
        }
        if (be instanceof WeaponsCoreBlockEntity wc) {
            return LazyOptional.of(() -> new WeaponsCorePeripheral(wc));
        }
        if (be instanceof BaseTurretBlockEntity bt) {
            return LazyOptional.of(() -> new TurretPeripheral(bt));
        }
        if (be instanceof TradingMachineBlockEntity tm) {
            return LazyOptional.of(() -> new TradingMachinePeripheral(tm));
        }
        return LazyOptional.empty();
    }
}
