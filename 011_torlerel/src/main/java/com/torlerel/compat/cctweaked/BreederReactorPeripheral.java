package com.torlerel.compat.cctweaked;

import com.torlerel.blocks.BreederReactorBlockEntity;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IPeripheral;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

/**
 * CC:Tweaked peripheral exposing Breeder Reactor control.
 *
 * Methods:
 *   setOutputPercent(value: int 0-100)
 *   getOutputPercent(): int
 *   getOutputAmps(): long          -- amps output during the last tick
 *   scram(): int                   -- ejects the queued fuel slot, returns count spawned
 */
public class BreederReactorPeripheral implements IPeripheral {

    /**
     * Fixed at construction. Two peripherals count as equal when their reactors give equal
     * m_58899_ values.
     */
    private final BreederReactorBlockEntity reactor;

    public BreederReactorPeripheral(BreederReactorBlockEntity reactor) {
        this.reactor = reactor;
    }

    @Nonnull @Override public String getType() { return "breeder_reactor"; }

    /**
     * Equality follows the reactor's m_58899_ value, not object identity. Each provider lookup
     * builds a new wrapper, so identity would never match.
     */
    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other instanceof BreederReactorPeripheral p
                && p.reactor.m_58899_().equals(reactor.m_58899_());
    }

    @LuaFunction(mainThread = true)
    public final void setOutputPercent(int percent) throws LuaException {
        // The accepted range is 0 to 100 inclusive. Any other value raises a Lua error and leaves
        // the reactor setting unchanged.
        if (percent < 0 || percent > 100)
            throw new LuaException("setOutputPercent: value must be 0-100, got " + percent);
        reactor.setOutputPercent(percent);
    }

    @LuaFunction(mainThread = true)
    public final int getOutputPercent() {
        return reactor.getOutputPercent();
    }

    @LuaFunction(mainThread = true)
    public final long getOutputAmps() {
        return reactor.getLastTickAmpsOutput();
    }

    /**
     * Emergency shutdown. The contents of fuel slot 0 are extracted and
     * spawned as a single item entity next to the reactor, then the reactor
     * is scrammed. Does nothing on the client side.
     *
     * @return the number of items spawned
     */
    @LuaFunction(mainThread = true)
    public final int scram() {
        Level level = reactor.m_58904_();
        // Here the method returns 0 before reaching reactor.scram(), so the reactor is not
        // scrammed at all.
        if (level == null || level.m_5776_()) return 0;

        BlockPos pos = reactor.m_58899_();
        ItemStackHandler fuelHandler = reactor.getFuelHandler();
        int ejected = 0;
        ItemStack queued = fuelHandler.getStackInSlot(0);
        // If slot 0 is empty, nothing is spawned, the scram still runs and 0 is returned.
        if (!queued.m_41619_()) {
            // The count is read before extraction, and this count is what gets returned, not the
            // size of the extracted stack.
            ejected = queued.m_41613_();
            ItemStack toSpawn = fuelHandler.extractItem(0, ejected, false);
            // Adding 0.5 + 0.6 puts the spawn 1.1 past the m_123341_ value. For example, 10 gives
            // 11.1.
            double x = pos.m_123341_() + 0.5 + 0.6;
            double y = pos.m_123342_() + 0.8;
            double z = pos.m_123343_() + 0.5;
            ItemEntity itemEntity = new ItemEntity(level, x, y, z, toSpawn);
            itemEntity.m_20334_(0.1, 0.2, 0);
            itemEntity.m_32010_(10);
            level.m_7967_(itemEntity);
        }

        // Runs whether or not any fuel was ejected.
        reactor.scram();
        return ejected;
    }
}
