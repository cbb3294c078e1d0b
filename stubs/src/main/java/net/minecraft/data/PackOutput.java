// Stand-in for Minecraft's PackOutput: the output folder of a data run and the paths of files in it.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) {
        this.outputFolder = outputFolder;
    }

    public Path getOutputFolder() {
        return outputFolder;
    }

    /** getOutputFolder(Target) */
    public Path m_247566_(Target target) {
        return outputFolder.resolve(target.directory);
    }

    /** createPathProvider(Target, String) */
    public PathProvider m_245269_(Target target, String kind) {
        return new PathProvider(this, target, kind);
    }

    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.m_247566_(target);
            this.kind = kind;
        }

        /** file(ResourceLocation, String) */
        public Path m_246513_(ResourceLocation id, String extension) {
            return root.resolve(id.m_135827_()).resolve(kind).resolve(id.m_135815_() + "." + extension);
        }

        /** json(ResourceLocation) */
        public Path m_245731_(ResourceLocation id) {
            return m_246513_(id, "json");
        }
    }

    public enum Target {
        DATA_PACK("data"), RESOURCE_PACK("assets"), REPORTS("reports");

        final String directory;

        Target(String directory) {
            this.directory = directory;
        }
    }
}
