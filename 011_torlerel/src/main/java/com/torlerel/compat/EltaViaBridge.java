package com.torlerel.compat;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.fml.ModList;

/**
 * Reflection facade into EltaVia's
 * {@code com.eltavia.field.FieldProviderRegistry}. The queried methods are:
 *
 * <pre>
 * hasAnyActiveOxygenField(BlockPos, OxygenFuelGate)
 * hasAnyActiveOxygenField(ResourceKey&lt;Level&gt;, BlockPos, OxygenFuelGate)  // optional
 * hasCO2Coverage(BlockPos, OxygenFuelGate)
 * hasCO2Coverage(ResourceKey&lt;Level&gt;, BlockPos, OxygenFuelGate)           // optional
 * hasOxygenCoverage(BlockPos, OxygenFuelGate)
 * hasOxygenCoverage(ResourceKey&lt;Level&gt;, BlockPos, OxygenFuelGate)        // optional
 * </pre>
 *
 * EltaVia isn't on the compile classpath, so {@code OxygenFuelGate} is
 * constructed at runtime via {@link Proxy} forwarding to
 * {@code InternalTankManager.hasFuel}. If EltaVia is absent or its API
 * doesn't match, every query returns false.
 */
public final class EltaViaBridge {

    private EltaViaBridge() {}

    /**
     * initialized is volatile and written last, in finally. A thread that reads it as true
     * therefore also sees registry, gate and the Method fields written before it.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean eltaViaPresent = false;

    private static Object registry;
    private static Object gate;

    /* position-only overloads (fallback) */
    private static Method mHasAny,  mHasCO2,       mHasO2;
    /* dimension-keyed overloads (optional) */
    private static Method mHasAnyDim, mHasCO2Dim,  mHasO2Dim;

    /**
     * Does its work at most once. Any failure leaves the bridge disabled for the rest of the run,
     * with no retry.
     */
    private static void init() {
        if (initialized) return;
        synchronized (EltaViaBridge.class) {
            if (initialized) return;
            try {
                eltaViaPresent = ModList.get().isLoaded("eltavia");
                // Returning here still runs finally, so an absent mod is not checked again.
                if (!eltaViaPresent) return;

                Class<?> regClass  = Class.forName("com.eltavia.field.FieldProviderRegistry");
                Class<?> tankClass = Class.forName("com.eltavia.oxygen.InternalTankManager");
                Class<?> gateIface = Class.forName("com.eltavia.field.FieldProviderRegistry$OxygenFuelGate");

                // Invoked with a null receiver, so get must be static. Its result is the receiver
                // for every query.
                registry = regClass.getMethod("get").invoke(null);

                Object tank     = tankClass.getMethod("get").invoke(null);
                Method hasFuel  = tankClass.getMethod("hasFuel", String.class);

                // Build the OxygenFuelGate proxy: every gate call is forwarded to tank.hasFuel(args)
                gate = Proxy.newProxyInstance(
                        EltaViaBridge.class.getClassLoader(),
                        new Class<?>[]{gateIface},
                        (proxy, method, args) -> hasFuel.invoke(tank, args));

                /* dimension-keyed overloads — best-effort, not fatal if missing */
                try {
                    // If the required lookups below then fail, these may stay set. Every query
                    // checks eltaViaPresent first, so they are never used in that case.
                    mHasAnyDim  = regClass.getMethod("hasAnyActiveOxygenField", ResourceKey.class, BlockPos.class, gateIface);
                    mHasCO2Dim  = regClass.getMethod("hasCO2Coverage",        ResourceKey.class, BlockPos.class, gateIface);
                    mHasO2Dim   = regClass.getMethod("hasOxygenCoverage",     ResourceKey.class, BlockPos.class, gateIface);
                } catch (Throwable ignored) {
                    /* missing — the position-only overloads are used instead */
                }

                /* position-only overloads are required */
                mHasAny   = regClass.getMethod("hasAnyActiveOxygenField", BlockPos.class, gateIface);
                mHasCO2   = regClass.getMethod("hasCO2Coverage",          BlockPos.class, gateIface);
                mHasO2    = regClass.getMethod("hasOxygenCoverage",       BlockPos.class, gateIface);

            } catch (Throwable t) {
                /* EltaVia API not as expected — silently disable */
                eltaViaPresent = false;
            } finally {
                // Set on success, on failure and on early return alike, which stops later calls
                // from repeating the lookups.
                initialized = true;
            }
        }
    }

    /* \u2500\u2500 hasAnyActiveOxygenField \u2500\u2500 */

    public static boolean hasAnyActiveOxygenField(ResourceKey<Level> dimKey, BlockPos pos) {
        init();
        if (!eltaViaPresent) return false;
        // A null key, from a null level or from an accessor that is not a Level, goes straight to
        // the position-only overload.
        if (mHasAnyDim != null && dimKey != null) {
            // If the dimension call throws, or its result cannot be unboxed, the position-only
            // overload is tried instead. If that fails too, the answer is false.
            try { return (boolean) mHasAnyDim.invoke(registry, dimKey, pos, gate); }
            catch (Throwable ignored) {}
        }
        return hasAnyActiveOxygenField(pos);
    }
    public static boolean hasAnyActiveOxygenField(Level level, BlockPos pos) {
        // A null level becomes a null key, which means a position-only lookup.
        return hasAnyActiveOxygenField(level != null ? level.m_46472_() : null, pos);
    }
    public static boolean hasAnyActiveOxygenField(LevelAccessor level, BlockPos pos) {
        // The cast selects the ResourceKey overload. A bare null would be ambiguous between it and
        // the Level overload.
        return level instanceof Level l ? hasAnyActiveOxygenField(l.m_46472_(), pos)
                                        : hasAnyActiveOxygenField((ResourceKey<Level>) null, pos);
    }
    public static boolean hasAnyActiveOxygenField(BlockPos pos) {
        init();
        if (!eltaViaPresent || mHasAny == null) return false;
        // Any reflective failure is read as no active field.
        try { return (boolean) mHasAny.invoke(registry, pos, gate); }
        catch (Throwable ignored) { return false; }
    }

    /* \u2500\u2500 hasCO2Coverage \u2500\u2500 */

    public static boolean hasCO2Coverage(ResourceKey<Level> dimKey, BlockPos pos) {
        init();
        if (!eltaViaPresent) return false;
        // Same fallback order as hasAnyActiveOxygenField: the dimension overload first, then
        // position only.
        if (mHasCO2Dim != null && dimKey != null) {
            try { return (boolean) mHasCO2Dim.invoke(registry, dimKey, pos, gate); }
            catch (Throwable ignored) {}
        }
        return hasCO2Coverage(pos);
    }
    public static boolean hasCO2Coverage(Level level, BlockPos pos) {
        return hasCO2Coverage(level != null ? level.m_46472_() : null, pos);
    }
    public static boolean hasCO2Coverage(LevelAccessor level, BlockPos pos) {
        return level instanceof Level l ? hasCO2Coverage(l.m_46472_(), pos)
                                        : hasCO2Coverage((ResourceKey<Level>) null, pos);
    }
    public static boolean hasCO2Coverage(BlockPos pos) {
        init();
        if (!eltaViaPresent || mHasCO2 == null) return false;
        try { return (boolean) mHasCO2.invoke(registry, pos, gate); }
        catch (Throwable ignored) { return false; }
    }

    /* \u2500\u2500 hasOxygenCoverage \u2500\u2500 */

    public static boolean hasOxygenCoverage(ResourceKey<Level> dimKey, BlockPos pos) {
        init();
        if (!eltaViaPresent) return false;
        // Same fallback order as hasAnyActiveOxygenField: the dimension overload first, then
        // position only.
        if (mHasO2Dim != null && dimKey != null) {
            try { return (boolean) mHasO2Dim.invoke(registry, dimKey, pos, gate); }
            catch (Throwable ignored) {}
        }
        return hasOxygenCoverage(pos);
    }
    public static boolean hasOxygenCoverage(Level level, BlockPos pos) {
        return hasOxygenCoverage(level != null ? level.m_46472_() : null, pos);
    }
    public static boolean hasOxygenCoverage(LevelAccessor level, BlockPos pos) {
        return level instanceof Level l ? hasOxygenCoverage(l.m_46472_(), pos)
                                        : hasOxygenCoverage((ResourceKey<Level>) null, pos);
    }
    public static boolean hasOxygenCoverage(BlockPos pos) {
        init();
        if (!eltaViaPresent || mHasO2 == null) return false;
        try { return (boolean) mHasO2.invoke(registry, pos, gate); }
        catch (Throwable ignored) { return false; }
    }
}
