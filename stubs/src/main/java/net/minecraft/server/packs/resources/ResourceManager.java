// Stand-in for Minecraft's ResourceManager: finds the files of the loaded packs by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** getNamespaces() */
    Set<String> m_7187_();

    /** getResource(ResourceLocation) */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** getResourceOrThrow(ResourceLocation) */
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** listResources(String, Predicate): the files under a folder of every namespace, by full id */
    Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter);
}
