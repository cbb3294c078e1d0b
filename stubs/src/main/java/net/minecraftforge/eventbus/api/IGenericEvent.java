// Stand-in for Forge EventBus's IGenericEvent: the generic type an event is posted for.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public interface IGenericEvent<T> {
    Type getGenericType();
}
