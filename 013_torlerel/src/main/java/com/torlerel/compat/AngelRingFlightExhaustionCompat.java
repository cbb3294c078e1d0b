/*
 * Checks, through reflection, whether a living entity has the angelring mod's angel_ring item
 * equipped in a Curios slot, and whether Tough As Nails thirst is turned on. isAngelRingEquipped
 * first confirms that both mods are loaded and that the item is registered. It then calls
 * initialize, which looks up three Curios and LazyOptional methods once and keeps them in static
 * fields for every later call. Each failure path returns false instead of throwing.
 */
package com.torlerel.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public final class AngelRingFlightExhaustionCompat {
    private static final ResourceLocation ANGEL_RING_ID =
            new ResourceLocation("angelring", "angel_ring");

    /**
     * initialized is set once the lookup has run, whether or not it succeeded, and unavailable
     * records a failure. Both are volatile so that the unlocked fast path in initialize sees the
     * writes made inside the lock.
     */
    private static volatile boolean initialized;
    private static volatile boolean unavailable;

    /**
     * These are set by initialize and are read only after initialize has returned true.
     */
    private static Method getCuriosInventory;
    private static Method lazyOptionalResolve;
    private static Method isEquipped;

    private AngelRingFlightExhaustionCompat() {
    }

    public static boolean isAngelRingEquipped(LivingEntity entity) {
        // Checking the mod list first means no registry lookup or reflection runs when either mod
        // is absent. A null entity is also rejected here.
        if (entity == null || !ModList.get().isLoaded("angelring")
                || !ModList.get().isLoaded("curios")) {
            return false;
        }

        Item angelRing = ForgeRegistries.ITEMS.getValue(ANGEL_RING_ID);
        // Both a null result and Items.f_41852_ count as the ring not being registered.
        if (angelRing == null || angelRing == Items.f_41852_) {
            return false;
        }

        // Once the reflective lookup has failed, every later call returns false here without
        // trying the lookup again.
        if (!initialize()) {
            return false;
        }

        try {
            // This is a static call to CuriosApi.getCuriosInventory(entity). Its result is treated
            // as a LazyOptional whose resolve() gives an Optional holding the Curios item handler.
            Object lazyHandler = getCuriosInventory.invoke(null, entity);
            if (lazyHandler == null) {
                return false;
            }

            Object resolved = lazyOptionalResolve.invoke(lazyHandler);
            // Anything other than a non-empty Optional counts as not equipped.
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) {
                return false;
            }

            // Boolean.TRUE.equals turns a null or non-Boolean result into false instead of failing
            // on unboxing.
            return Boolean.TRUE.equals(isEquipped.invoke(optional.get(), angelRing));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Unlike the Curios lookup, this one calls Class.forName and getMethod on every call. Catching
     * LinkageError means a class that fails to load also gives false.
     */
    public static boolean isThirstIntegrationAvailable() {
        if (!ModList.get().isLoaded("toughasnails")) {
            return false;
        }

        try {
            Class<?> thirstHelper = Class.forName("toughasnails.api.thirst.ThirstHelper");
            Method isThirstEnabled = thirstHelper.getMethod("isThirstEnabled");
            return Boolean.TRUE.equals(isThirstEnabled.invoke(null));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Double-checked initialization: the first check skips the lock once setup has run, and the
     * second check inside the lock stops two threads from both doing the lookups.
     */
    private static boolean initialize() {
        if (initialized) {
            return !unavailable;
        }

        synchronized (AngelRingFlightExhaustionCompat.class) {
            if (initialized) {
                return !unavailable;
            }

            try {
                Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Class<?> curiosInventory = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
                Class<?> lazyOptional = Class.forName("net.minecraftforge.common.util.LazyOptional");
                getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
                lazyOptionalResolve = lazyOptional.getMethod("resolve");
                isEquipped = curiosInventory.getMethod("isEquipped", Item.class);
            } catch (ReflectiveOperationException | LinkageError exception) {
                unavailable = true;
            } finally {
                // Setting initialized in finally means a failed lookup is never retried.
                // unavailable is written before it, so fast-path readers see the failure.
                initialized = true;
            }
        }

        return !unavailable;
    }
}
