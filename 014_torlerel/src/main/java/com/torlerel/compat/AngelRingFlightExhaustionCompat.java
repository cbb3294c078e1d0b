/*
 * Reports whether a living entity has the angel ring item equipped in its Curios inventory,
 * without a compile-time dependency on Curios. isAngelRingEquipped first checks that both mods are
 * loaded and that the ring id resolves in the Forge item registry. It then calls initialize, which
 * looks up the needed Curios and LazyOptional methods once under a class lock and caches them in
 * static fields. Later calls invoke those cached methods, and any lookup or invocation failure
 * yields false rather than an exception.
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
     * The method fields are written before initialized becomes true, so a thread that reads the
     * volatile flag as true also sees them.
     */
    private static volatile boolean initialized;
    private static volatile boolean unavailable;
    private static Method getCuriosInventory;
    private static Method lazyOptionalResolve;
    private static Method isEquipped;

    private AngelRingFlightExhaustionCompat() {
    }

    public static boolean isAngelRingEquipped(LivingEntity entity) {
        if (entity == null
                || !ModList.get().isLoaded("angelring")
                || !ModList.get().isLoaded("curios")) {
            return false;
        }

        Item angelRing = ForgeRegistries.ITEMS.getValue(ANGEL_RING_ID);
        // A null result or Items.f_41852_ returns false before any reflective work is done.
        if (angelRing == null || angelRing == Items.f_41852_) {
            return false;
        }

        if (!initialize()) {
            return false;
        }

        try {
            Object lazyInventory = getCuriosInventory.invoke(null, entity);
            if (lazyInventory == null) {
                return false;
            }

            // resolve turns the LazyOptional into an Optional, and an empty one means no Curios
            // handler, so the answer is false.
            Optional<?> inventory = (Optional<?>) lazyOptionalResolve.invoke(lazyInventory);
            if (inventory == null || inventory.isEmpty()) {
                return false;
            }

            return Boolean.TRUE.equals(isEquipped.invoke(inventory.get(), angelRing));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    // Curios is an optional dependency, so its API is resolved reflectively once.
    private static boolean initialize() {
        if (initialized) {
            return !unavailable;
        }

        // The second check covers a thread that waited on the lock while another thread finished
        // the lookup.
        synchronized (AngelRingFlightExhaustionCompat.class) {
            if (initialized) {
                return !unavailable;
            }

            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Class<?> curiosHandler = Class.forName(
                        "top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
                Class<?> lazyOptional = Class.forName("net.minecraftforge.common.util.LazyOptional");

                getCuriosInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
                lazyOptionalResolve = lazyOptional.getMethod("resolve");
                isEquipped = curiosHandler.getMethod("isEquipped", Item.class);
            } catch (ReflectiveOperationException | LinkageError exception) {
                unavailable = true;
            } finally {
                // Setting this in finally marks the lookup done whether it succeeded or failed, so
                // after a failure every later call returns false at once.
                initialized = true;
            }
        }

        return !unavailable;
    }
}
