// Stand-in for Minecraft's StructureTemplateManager: the structure templates of a server, read from
// data/<namespace>/structures/<path>.nbt in the mods' resources.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new ConcurrentHashMap<>();

    /** get(ResourceLocation) */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        ClassLoader loader = StructureTemplateManager.class.getClassLoader();
        // Only resources on the classpath are searched here, whereas Minecraft's manager also
        // looks in the world's generated structures folder and in loaded data packs.
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.m_246595_(RegistryAccess.ImmutableRegistryAccess.ACTIVE.m_255025_(Registries.f_256747_),
                    NbtIo.m_128928_(new DataInputStream(new GZIPInputStream(in))));
            return Optional.of(template);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read structure " + id, e);
        }
    }
}
