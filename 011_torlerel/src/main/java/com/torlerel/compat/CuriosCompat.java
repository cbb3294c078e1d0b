package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Reflection-only Curios API bridge.
 *
 * <p>All Curios class references are strings resolved at runtime via
 * {@link Class#forName}, so no compile-time API jar is required.</p>
 *
 * <p>If Curios is absent or the APIs aren't found the class stays functional
 * (all calls are no-ops) and the caller falls back to a regular inventory slot.</p>
 */
public final class CuriosCompat {

    private CuriosCompat() {}

    // ---- Reflection cache (all populated once at first call) ----
    private static final  boolean   CURIOS_LOADED = ModList.get().isLoaded("curios");
    /**
     * Both flags are volatile so that a value set during one thread's init is visible to other
     * threads.
     */
    private static volatile boolean ready         = false;
    /**
     * Once set, every call returns its fallback value without trying reflection again.
     */
    private static volatile boolean failed        = false;  // avoids retrying if reflection fails

    // CuriosApi.getCuriosInventory((LivingEntity)) → LazyOptional<ICuriosInventory>
    private static Method mGetCuriosInventory;
    private static Method mIFPresent;
    private static Method mSetEquippedCurio;  // ICuriosItemHandler

    // LazyOptional methods (resolved from LazyOptional class, not from call site)
    private static Method mIsPresent;
    private static Method mResolve;

    // === Public API ===

    /**
     * Forcibly equip {@code item} in slot 0 of the named Curios slot,
     * overwriting whatever was previously in that slot.
     *
     * @return {@code true} if the item was placed in Curios; {@code false} if
     *         Curios is absent or the operation failed (fallback: inventory).
     */
    public static boolean equipInSlot(ServerPlayer player, ItemStack item, String slotId) {
        if (!CURIOS_LOADED || failed) return false;
        try {
            if (!ready) initReflection();
            // initReflection records failure in the flag instead of throwing, so the flag is
            // checked again after the call.
            if (failed) return false;

            // getCuriosInventory((LivingEntity) player) -> LazyOptional<ICuriosInventory>
            Object lazyOpt = mGetCuriosInventory.invoke(null, player);
            boolean present = (boolean) mIsPresent.invoke(lazyOpt);
            if (!present) return false;
            // resolve() returns Optional<ICuriosInventory>
            Object optional = mResolve.invoke(lazyOpt);
            // Optional's methods are looked up on the runtime class on every call, since only
            // LazyOptional's methods are cached.
            boolean optPresent = (boolean) optional.getClass()
                .getMethod("isPresent").invoke(optional);
            if (!optPresent) return false;
            // get() returns the ICuriosInventory (ICuriosItemHandler)
            Object handler = optional.getClass().getMethod("get").invoke(optional);

            // handler.setEquippedCurio(slot, index, stack)
            mSetEquippedCurio.invoke(handler, slotId, 0, item);
            DeepSpaceMod.LOGGER.debug("[CuriosCompat] Equipped {} in '{}' slot for {}",
                item.m_41778_(), slotId, player.m_7755_().getString());
            return true;
        } catch (Exception e) {
            // A failure at call time is logged at debug level and returns false. It does not set
            // failed, so the next call tries again.
            DeepSpaceMod.LOGGER.debug("[CuriosCompat] equipInSlot('{}') failed: {}", slotId, e.getMessage());
            return false;
        }
    }

    /**
     * Returns {@code true} when the slot is empty.
     *
     * Also returns {@code true} when Curios is not installed, the reflection init
     * failed, the Curios inventory or slot is not present, or any API call threw,
     * so the caller can fall back to the regular inventory.
     */
    public static boolean isSlotEmpty(ServerPlayer player, String slotId) {
        if (!CURIOS_LOADED) return true;   // no Curios installed -> slot does not exist, always "empty"
        if (failed)         return true;   // Curios present but reflection failed -> allow fallback placement
        try {
            if (!ready) initReflection();
            if (failed) return true;       // reflection just failed -> allow fallback

            Object lazyOpt = mGetCuriosInventory.invoke(null, player);
            boolean present = (boolean) mIsPresent.invoke(lazyOpt);
            if (!present) return true;     // no Curios inventory for this player -> treat as empty

            Object optional = mResolve.invoke(lazyOpt);
            boolean optPresent = (boolean) optional.getClass()
                .getMethod("isPresent").invoke(optional);
            if (!optPresent) return true;

            Object handler = optional.getClass().getMethod("get").invoke(optional);
            // getStacksHandler(slotId) returns Optional<ICurioStacksHandler>
            Method mGetStacksHandler =
                handler.getClass().getMethod("getStacksHandler", String.class);
            Object stacksOpt = mGetStacksHandler.invoke(handler, slotId);
            boolean stacksPresent = (boolean) stacksOpt.getClass()
                .getMethod("isPresent").invoke(stacksOpt);
            if (!stacksPresent) return true;

            Object stacksHandler = stacksOpt.getClass().getMethod("get").invoke(stacksOpt);
            Method mGetStacks = stacksHandler.getClass().getMethod("getStacks");
            Object stacks = mGetStacks.invoke(stacksHandler);
            // IDynamicStackHandler.getStackInSlot(0)
            Method mGetStack =
                stacks.getClass().getMethod("getStackInSlot", int.class);
            Object stack = mGetStack.invoke(stacks, 0);
            // A null or non-ItemStack result counts as empty.
            if (!(stack instanceof ItemStack is)) return true;
            return is.m_41619_();
        } catch (Exception e) {
            // Any error reads as empty, so the caller's fallback placement can go ahead.
            return true;
        }
    }

    // === Private reflection init ===
    private static void initReflection() {
        // Resolves only the cached methods. A missing class sets failed with an info log, and any
        // other lookup failure logs a warning. Either way, all later calls fall back permanently.
        try {
            Class<?> curApi     = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> living     = LivingEntity.class;
            Class<?> lazyOptClass = Class.forName("net.minecraftforge.common.util.LazyOptional");
            Class<?> handlerClass = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");

            mGetCuriosInventory  = curApi.getMethod("getCuriosInventory", living);
            mIsPresent           = lazyOptClass.getMethod("isPresent");
            mResolve             = lazyOptClass.getMethod("resolve");
            mSetEquippedCurio    = handlerClass.getMethod("setEquippedCurio", String.class, int.class, ItemStack.class);

            // ready is set only after all four methods have resolved.
            ready = true;
            DeepSpaceMod.LOGGER.info("[CuriosCompat] Curios 5.x API ready (back slot active).");
        } catch (ClassNotFoundException e) {
            failed = true;
            DeepSpaceMod.LOGGER.info("[CuriosCompat] Curios not on classpath -- jetpack -> inventory.");
        } catch (Exception e) {
            failed = true;
            DeepSpaceMod.LOGGER.warn("[CuriosCompat] Reflection init failed: {} -- jetpack -> inventory.", e.getMessage());
        }
    }
}
