// Stand-in for AE2's AEKeyTypes: the registry of key types by id (items and fluids built in, others added by register).
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class AEKeyTypes {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    private AEKeyTypes() {
    }

    public static synchronized void register(AEKeyType type) {
        builtIns();
        if (TYPES.containsKey(type.getId())) throw new IllegalStateException("Key type " + type.getId() + " is already registered");
        TYPES.put(type.getId(), type);
    }

    public static synchronized AEKeyType get(ResourceLocation id) {
        builtIns();
        return TYPES.get(id);
    }

    private static void builtIns() {
        TYPES.putIfAbsent(AEKeyType.items().getId(), AEKeyType.items());
        TYPES.putIfAbsent(AEKeyType.fluids().getId(), AEKeyType.fluids());
    }
}
