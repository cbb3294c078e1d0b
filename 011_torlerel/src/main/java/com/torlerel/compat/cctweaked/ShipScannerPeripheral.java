/*
 * Exposes a ship scanner block entity to Lua as JSON-returning query methods, all run on the main
 * thread. Every query checks in a fixed order: power first, then a radius of 1 to 5000, then the
 * mod flag for ship queries or the dimension for planet queries. The first failing check returns a
 * fixed error JSON string; only when all pass does the call go to the block entity. attach and
 * detach keep the set of computers currently connected.
 */
package com.torlerel.compat.cctweaked;

import com.torlerel.DSConstants;
import com.torlerel.DeepSpaceMod;
import com.torlerel.blocks.ShipScannerBlockEntity;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ShipScannerPeripheral implements IPeripheral {

    /**
     * Failures come back as ordinary strings, not Lua errors, so scripts must parse the result and
     * look for an ERROR key. Example: radius 0 on a powered scanner yields
     * {"ERROR":"INVALID_RADIUS"}.
     */
    private static final String UNPOWERED_JSON           = "{\"ERROR\":\"UNPOWERED\"}";
    private static final String INVALID_RADIUS_JSON      = "{\"ERROR\":\"INVALID_RADIUS\"}";
    /**
     * Returned by the two ship queries when DeepSpaceMod.ELTAVIA_LOADED is false.
     */
    private static final String ELTAVIA_NOT_LOADED_JSON = "{\"ERROR\":\"WARPDRIVE_NOT_LOADED\"}";
    private static final String WRONG_DIMENSION_JSON     = "{\"ERROR\":\"WRONG_DIMENSION\"}";

    private final ShipScannerBlockEntity scanner;
    /**
     * A copy-on-write set lets computers be added or removed while another thread iterates it;
     * attaching the same computer twice keeps one entry.
     */
    private final Set<IComputerAccess> attachedComputers = new CopyOnWriteArraySet<>();

    public ShipScannerPeripheral(ShipScannerBlockEntity scanner) {
        this.scanner = scanner;
    }

    @Nonnull
    @Override
    public String getType() { return "ship_scanner"; }

    @Override
    public void attach(@Nonnull IComputerAccess computer) {
        attachedComputers.add(computer);
    }

    @Override
    public void detach(@Nonnull IComputerAccess computer) {
        attachedComputers.remove(computer);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        // Two peripherals are equal when their scanners sit at the same block position, even if
        // they are separate instances.
        return other instanceof ShipScannerPeripheral p
                && p.scanner.m_58899_().equals(scanner.m_58899_());
    }

    // ---- Structures (works in any dimension) ----

    @LuaFunction(mainThread = true)
    public final String getStructuresInRadius(int radius) throws LuaException {
        // Because power is checked first, an unpowered scanner answers UNPOWERED even for an
        // invalid radius such as -1.
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        // Both bounds are inclusive: 1 and 5000 pass, while 0, negatives and 5001 are rejected.
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        return scanner.getStructuresJson(radius);
    }

    @LuaFunction(mainThread = true)
    public final String findNearestStructure(int radius) throws LuaException {
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        return scanner.getNearestJson(radius);
    }

    // ---- Ships — EltaVia required ----

    @LuaFunction(mainThread = true)
    public final String getShipsInRadius(int radius) throws LuaException {
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        // Ship queries also need the ELTAVIA_LOADED flag. This check comes after the power and
        // radius checks.
        if (!DeepSpaceMod.ELTAVIA_LOADED) return ELTAVIA_NOT_LOADED_JSON;
        return scanner.getShipsJson(radius);
    }

    @LuaFunction(mainThread = true)
    public final String findNearestShip(int radius) throws LuaException {
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        if (!DeepSpaceMod.ELTAVIA_LOADED) return ELTAVIA_NOT_LOADED_JSON;
        return scanner.getNearestShipJson(radius);
    }

    // ---- Planets — Deep Space only ----

    @LuaFunction(mainThread = true)
    public final String getPlanetsInRadius(int radius) throws LuaException {
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        // The dimension is checked after power and radius, so a bad radius outside Deep Space
        // reports INVALID_RADIUS, not WRONG_DIMENSION.
        if (!isInDeepSpace()) return WRONG_DIMENSION_JSON;
        return scanner.getPlanetsJson(radius);
    }

    @LuaFunction(mainThread = true)
    public final String findNearestPlanet(int radius) throws LuaException {
        if (!scanner.hasSufficientPower()) return UNPOWERED_JSON;
        if (radius <= 0 || radius > 5000) return INVALID_RADIUS_JSON;
        if (!isInDeepSpace()) return WRONG_DIMENSION_JSON;
        return scanner.getNearestPlanetJson(radius);
    }

    /**
     * With no level attached, the scanner counts as outside Deep Space, so planet queries return
     * WRONG_DIMENSION.
     */
    private boolean isInDeepSpace() {
        if (scanner.m_58904_() == null) return false;
        // Compares the resource location of the level's dimension key with DEEP_SPACE_RL.
        return DSConstants.DEEP_SPACE_RL.equals(
                scanner.m_58904_().m_46472_().m_135782_());
    }
}
