/*
 * Registers four sound events in the "sfw" sound register, each created from DroneMod.id of the
 * same path as its registry name together with a fixed float range.
 */
package dev.weltedor.skyfront.drone.registry;

import dev.weltedor.skyfront.drone.DroneMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class DroneSounds {
    /**
     * This register must be registered on an event bus before any of the sound RegistryObjects
     * below can resolve.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.f_256840_, "sfw");

    /** Rotor hum, audible up to 32 blocks. */
    public static final RegistryObject<SoundEvent> DRONE_LOOP = SOUNDS.register(
            "drone_loop",
            () -> SoundEvent.m_262856_(DroneMod.id("drone_loop"), 32.0F)
    );

    /** Interceptor hum, audible up to 192 blocks. */
    public static final RegistryObject<SoundEvent> INTERCEPTOR_LOOP = SOUNDS.register(
            "interceptor_loop",
            () -> SoundEvent.m_262856_(DroneMod.id("interceptor_loop"), 192.0F)
    );

    /** FPV hum, audible up to 192 blocks. */
    public static final RegistryObject<SoundEvent> FPV_LOOP = SOUNDS.register(
            "fpv_loop",
            () -> SoundEvent.m_262856_(DroneMod.id("fpv_loop"), 192.0F)
    );

    /** Molniya engine loop, audible up to 192 blocks. */
    public static final RegistryObject<SoundEvent> MOLNIYA_LOOP = SOUNDS.register(
            "molniya_loop",
            () -> SoundEvent.m_262856_(DroneMod.id("molniya_loop"), 192.0F)
    );

    /**
     * Private and empty; the class only holds static registry entries.
     */
    private DroneSounds() {
    }
}
