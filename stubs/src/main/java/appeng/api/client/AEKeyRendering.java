// Stand-in for AE2's AEKeyRendering: the render handler registered for each key type.
package appeng.api.client;

import java.util.HashMap;
import java.util.Map;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

public final class AEKeyRendering {
    private static final Map<AEKeyType, IAEKeyRenderHandler<?>> HANDLERS = new HashMap<>();

    private AEKeyRendering() {
    }

    public static synchronized <T extends AEKey> void register(AEKeyType type, Class<T> keyClass, IAEKeyRenderHandler<T> handler) {
        if (!type.getKeyClass().isAssignableFrom(keyClass)) throw new IllegalArgumentException(keyClass + " is not a key of " + type);
        if (HANDLERS.putIfAbsent(type, handler) != null) throw new IllegalStateException("Key type " + type + " already has a renderer");
    }

    public static synchronized IAEKeyRenderHandler<?> getOrNull(AEKeyType type) {
        return HANDLERS.get(type);
    }
}
