/*
 * Declares the mod's sound events in a deferred register under the plushie_buddies namespace.
 * register must attach it to the mod event bus before registration, or Plushie_Sound never
 * resolves.
 */
package net.calvato.plushie_buddies.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "plushie_buddies");

    // Quietschen beim Rechtsklick auf ein Plushie
    public static final RegistryObject<SoundEvent> Plushie_Sound = registerSoundEvent("plushie_sound");

    /**
     * The name serves both as the register entry and as the sound's location, so the sound
     * definitions must use it.
     */
    private static RegistryObject<SoundEvent> registerSoundEvent(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("plushie_buddies", name)));
    }

    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
