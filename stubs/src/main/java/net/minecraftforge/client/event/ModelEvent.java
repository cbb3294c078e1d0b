// Stand-in for Forge's ModelEvent: mod-bus events about models; RegisterAdditional names extra models to load.
package net.minecraftforge.client.event;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        private final Set<ResourceLocation> models;

        public RegisterAdditional(Set<ResourceLocation> models) {
            this.models = models;
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }
    }
}
