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

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run && providers.putIfAbsent(provider.m_6055_(), provider) != null) {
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
