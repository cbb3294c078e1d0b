// Stand-in for Minecraft's DataGenerator: the providers of a data run and the pack output they write into.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providers = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) {
        this.packOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** Forge gives each mod its own generator: a provider's name need only be unique within the mod adding it. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        String key = net.minecraftforge.fml.ModLoadingContext.get().getActiveNamespace() + "/" + provider.m_6055_();
        if (run && providers.putIfAbsent(key, provider) != null) {
            throw new IllegalStateException("Duplicate provider: " + provider.m_6055_());
        }
        return provider;
    }

    /** run(): runs every added provider and waits for its files. */
    public void m_123917_() {
        for (DataProvider provider : providers.values()) {
            provider.m_213708_(CachedOutput.f_236019_).join();
        }
    }
}
