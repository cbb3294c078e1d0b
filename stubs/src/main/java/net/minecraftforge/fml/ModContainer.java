// Stand-in for Forge's ModContainer: one loaded mod, its id, instance, event bus and configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final String packageName;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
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

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> configs() {
        return configs;
    }
}
