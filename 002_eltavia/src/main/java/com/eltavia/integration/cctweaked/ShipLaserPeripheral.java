package com.eltavia.integration.cctweaked;

import com.eltavia.blockentity.ShipLaserBlockEntity;
import com.eltavia.blockentity.ShipMiningLaserBlockEntity;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.lua.MethodResult;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * CC:Tweaked peripheral for EltaVia's Mining and Salvage Lasers.
 *
 * Attach a CC computer adjacent to either laser block and it will register
 * as a "eltavia_mining_laser" or "eltavia_salvage_laser" peripheral
 * with the following methods:
 *
 * ── Targeting ──────────────────────────────────────────────────────────────
 *   setTarget(x, y, z, dim?)  → bool [, errorString]
 *       Set the laser's target. dim defaults to the current target's dimension,
 *       or "minecraft:overworld" if none is set.
 *   getTarget()               → {x,y,z,dimension} or nil if no target set
 *
 * ── Control ────────────────────────────────────────────────────────────────
 *   laserStart()              → bool, message
 *       Arm the laser.  Requires a target to be set first.
 *   laserStop()               → bool, message
 *       Disarm the laser.
 *
 * ── Status ─────────────────────────────────────────────────────────────────
 *   isActive()                → bool
 *   getStatus()               → status
 *   getProgress()             → { total, processed, skipped, percent, blocksPerSecond, status, forceActive }
 *   getBlocksRemaining()      → int
 *
 * ── Energy ─────────────────────────────────────────────────────────────────
 *   getEnergyUsage()          → { stored, capacity, perTick, tier, voltage, amperage }
 *
 * ── Inventory ──────────────────────────────────────────────────────────────
 *   getInventory()            → table of slot → { item, count }  (1-indexed, nil = empty)
 *   getFluidAmount()          → { fluid, amount, capacity }  (mining laser only)
 *
 * ── Notes ──────────────────────────────────────────────────────────────────
 *   setTarget() validates that the target is within max range.
 */
public class ShipLaserPeripheral implements IPeripheral {

    private final ShipLaserBlockEntity be;

    public ShipLaserPeripheral(ShipLaserBlockEntity be) {
        this.be = be;
    }

    @Nonnull @Override
    public String getType() {
        // Lua scripts find the peripheral by this name, so changing either string breaks existing
        // programs.
        return be.isSalvage()
                ? "eltavia_salvage_laser"
                : "eltavia_mining_laser";
    }

    /**
     * Only this exact wrapper counts as equal, so a new wrapper around the same block entity is a
     * different peripheral.
     */
    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other == this;
    }

    // ── Targeting ─────────────────────────────────────────────────────────

    @LuaFunction(mainThread = true)
    public final MethodResult setTarget(int x, int y, int z, @Nullable String dim) {
        BlockPos target = new BlockPos(x, y, z);
        // Dimension precedence: explicit argument, then the current target's dimension, then the
        // overworld.
        String dimStr = dim != null ? dim
                : be.getLaserTargetDim() != null ? be.getLaserTargetDim().m_135782_().toString()
                : "minecraft:overworld";
        // A malformed dimension string makes the ResourceLocation constructor throw before any
        // laser state changes.
        var dimKey = net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraft.core.registries.Registries.f_256858_,
                new net.minecraft.resources.ResourceLocation(dimStr));
        var level = be.m_58904_();
        if (level == null) return MethodResult.of(false, "No level");
        boolean ok = be.setTarget(target, dimKey, level);
        // Every false result from the block entity is reported to Lua as out of range.
        if (!ok) return MethodResult.of(false, String.format("Out of range (max %d blocks)", 1000));
        return MethodResult.of(true);
    }

    @LuaFunction
    public final MethodResult getTarget() {
        var t = be.getLaserTargetPos();
        // The cast selects the single-value overload, so Lua receives exactly one nil.
        if (t == null) return MethodResult.of((Object) null);
        var map = new HashMap<String, Object>();
        map.put("x", t.m_123341_());
        map.put("y", t.m_123342_());
        map.put("z", t.m_123343_());
        var dim = be.getLaserTargetDim();
        map.put("dimension", dim != null ? dim.m_135782_().toString() : "unknown");
        return MethodResult.of(map);
    }

    // ── Control ───────────────────────────────────────────────────────────

    @LuaFunction(mainThread = true)
    public final MethodResult laserStart() {
        if (be.getLaserTargetPos() == null)
            return MethodResult.of(false, "No target set — call setTarget() first");
        // Arming only sets the force flag; the target check above is the only precondition
        // enforced here.
        be.setCCForceActive(true);
        return MethodResult.of(true, "Laser armed");
    }

    @LuaFunction(mainThread = true)
    public final MethodResult laserStop() {
        be.setCCForceActive(false);
        return MethodResult.of(true, "Laser stopped");
    }

    // ── Status ────────────────────────────────────────────────────────────

    @LuaFunction
    public final MethodResult isActive() {
        return MethodResult.of(be.isActive());
    }

    @LuaFunction
    public final MethodResult getStatus() {
        return MethodResult.of(be.getStatus());
    }

    @LuaFunction
    public final MethodResult getProgress() {
        int total      = be.getTotalBlocks();
        int processed  = be.getProcessedBlocks();
        // Truncates toward zero, e.g. 37 of 120 gives 30. A total of 0 reports 0 instead of
        // dividing.
        int percent    = total == 0 ? 0 : (int)(processed * 100.0 / total);
        var map = new HashMap<String, Object>();
        map.put("total",          total);
        map.put("processed",      processed);
        map.put("skipped",        be.getSkippedBlocks());
        map.put("percent",        percent);
        map.put("blocksPerSecond", 16);
        map.put("status",         be.getStatus());
        map.put("forceActive",    be.isForceActive());
        return MethodResult.of(map);
    }

    @LuaFunction
    public final MethodResult getBlocksRemaining() {
        return MethodResult.of(be.getTotalBlocks() - be.getProcessedBlocks());
    }

    // ── Energy ───────────────────────────────────────────────────────────

    @LuaFunction
    public final MethodResult getEnergyUsage() {
        var map = new HashMap<String, Object>();
        map.put("stored",    be.getEnergyBuffer());
        // These figures are fixed, not read from the block entity. Capacity is 20 ticks of usage:
        // 20 × 131072 = 2621440.
        map.put("capacity",  2621440L);
        map.put("perTick",   131072L);
        map.put("voltage",   131072L);
        map.put("amperage",  1L);
        map.put("tier",      "ZPM");
        return MethodResult.of(map);
    }

    // ── Inventory ─────────────────────────────────────────────────────────

    @LuaFunction
    public final MethodResult getInventory() {
        var inv = be.getInventory();
        var result = new HashMap<Integer, Object>();
        // Empty slots are left out, so Lua sees nil for them. Java slot 0 becomes key 1.
        for (int i = 0; i < inv.getSlots(); i++) {
            var stack = inv.getStackInSlot(i);
            if (!stack.m_41619_()) {
                var entry = new HashMap<String, Object>();
                var id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                entry.put("item",  id != null ? id.toString() : "unknown");
                entry.put("count", stack.m_41613_());
                result.put(i + 1, entry); // Lua is 1-indexed
            }
        }
        return MethodResult.of(result);
    }

    @LuaFunction
    public final MethodResult getFluidAmount() {
        // Only the mining variant has a fluid tank; salvage lasers fall through to the error
        // result.
        if (be instanceof ShipMiningLaserBlockEntity mining) {
            var tank = mining.getFluidTank();
            var map  = new HashMap<String, Object>();
            if (!tank.isEmpty()) {
                var id = net.minecraftforge.registries.ForgeRegistries.FLUIDS.getKey(tank.getFluid().getFluid());
                map.put("fluid", id != null ? id.toString() : "unknown");
            } else {
                map.put("fluid", "empty");
            }
            // Amount and capacity are reported even when the tank is empty.
            map.put("amount",   tank.getFluidAmount());
            map.put("capacity", tank.getCapacity());
            return MethodResult.of(map);
        }
        // Returns nil plus a message, the same shape as the other failure results.
        return MethodResult.of(null, "Not a mining laser");
    }
}
