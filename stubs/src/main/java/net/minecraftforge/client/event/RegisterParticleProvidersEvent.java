// Stand-in for Forge's RegisterParticleProvidersEvent: mod-bus event at client start registering particle providers.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    private final Map<ParticleType<?>, Object> providers;

    public RegisterParticleProvidersEvent(Map<ParticleType<?>, Object> providers) {
        this.providers = providers;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
        // This stub keeps the registration itself, unlike Forge, which stores the provider it
        // creates from a sprite set.
        providers.put(type, registration);
    }
}
