// Stand-in for Forge's ModContainer: one loaded mod, its id, info, instance, event bus, configs and extension points.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * Holds one mod's id, package, bus, configs and extension points.
 */
public class ModContainer {
    private final String modId;
    private final String packageName;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();
    Object mod;

    public ModContainer(String modId, String packageName) {
        this.modId = modId;
        this.packageName = packageName;
        this.eventBus = new EventBus(modId);
    }

    public String getModId() {
        return modId;
    }

    public String getNamespace() {
        return modId;
    }

    public Object getMod() {
        return mod;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public String packageName() {
        return packageName;
    }

    /** The mod's info; its file is the program's class and resource root. */
    public IModInfo getModInfo() {
        // Built anew on each call; its file resolves paths under the program root that all mods
        // share.
        IModFile file = parts -> ModLoader.resourceRoot().resolve(String.join("/", parts));
        IModFileInfo fileInfo = () -> file;
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public IModFileInfo getOwningFile() {
                return fileInfo;
            }
        };
    }

    public <T extends Record & IExtensionPoint<T>> void registerExtensionPoint(Class<? extends IExtensionPoint<T>> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends Record> Optional<T> getCustomExtension(Class<? extends IExtensionPoint<T>> point) {
        Supplier<?> s = extensionPoints.get(point);
        return s == null ? Optional.empty() : Optional.of((T) s.get());
    }

    public void addConfig(ModConfig config) {
        // Forge keeps one config per type, replacing it on repeat; this list keeps every one
        // added.
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
