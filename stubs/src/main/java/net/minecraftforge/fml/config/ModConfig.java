// Stand-in for Forge's ModConfig: one registered config of a mod, its spec and, once loaded, its TOML file data.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;
    private final ModContainer container;
    private CommentedConfig configData;

    /**
     * Forge's constructor also registers the config with its ConfigTracker, but this one only
     * stores its arguments.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer container) {
        this(type, spec, container, String.format("%s-%s.toml", container.getModId(), type.extension()));
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public CommentedConfig getConfigData() {
        return configData;
    }

    public Path getFullPath() {
        return configData instanceof CommentedFileConfig f ? f.getNioPath() : null;
    }

    /** Opens (creating or correcting) the TOML file under the given folder, hands it to the spec and posts ModConfigEvent.Loading. */
    public void load(Path folder) {
        // Unlike Forge, no file watcher is set up, so edits made while the game runs are not read
        // and no Reloading event follows.
        CommentedFileConfig file = CommentedFileConfig.builder(folder.resolve(fileName)).sync().preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE).build();
        file.load();
        if (!spec.isCorrect(file)) {
            spec.correct(file);
            file.save();
        }
        this.configData = file;
        spec.acceptConfig(file);
        container.getEventBus().post(new ModConfigEvent.Loading(this));
    }

    public void unload() {
        if (configData instanceof CommentedFileConfig f) f.close();
        spec.acceptConfig(null);
        configData = null;
    }
}
