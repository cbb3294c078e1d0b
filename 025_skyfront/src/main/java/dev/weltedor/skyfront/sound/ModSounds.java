/*
 * Declares the mod's sound events in a deferred register under the "sfw" namespace. Each event is
 * built lazily by its supplier, and enters the game's sound registry only after
 * register(IEventBus) attaches the register to the mod event bus, which must happen before any
 * RegistryObject here is read.
 */
package dev.weltedor.skyfront.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "sfw");

    /** Shahed engine drone, looped by ShahedSoundInstance. */
    public static final RegistryObject<SoundEvent> SHAHED_ENGINE = register("shahed_engine");

    /** Air-raid siren, played at a siren block. */
    public static final RegistryObject<SoundEvent> SIREN = register("siren");

    /** Shahed explosion, played when custom explosion sounds are on. */
    public static final RegistryObject<SoundEvent> SHAHED_EXPLOSION = register("shahed_explosion");

    /**
     * The event id reuses the register's namespace with the given name, so "siren" becomes
     * sfw:siren and must match the sound definitions.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("sfw", name)));
    }

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
