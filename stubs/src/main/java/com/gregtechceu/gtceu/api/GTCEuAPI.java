// Stand-in for GTCEu's GTCEuAPI: its register event, posted to every mod bus once per GTCEu registry.
package com.gregtechceu.gtceu.api;

import com.gregtechceu.gtceu.api.registry.GTRegistry;

import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.fml.event.IModBusEvent;

public class GTCEuAPI {
    /** Fired for one registry (e.g. machines); listeners add entries of that type (generic type = entry class). */
    public static class RegisterEvent<K, V> extends GenericEvent<V> implements IModBusEvent {
        public RegisterEvent(GTRegistry<K, V> registry, Class<V> clazz) {
            super(clazz);
        }
    }
}
