// Stand-in for Minecraft's ResourceProvider: finds a pack file by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResource(ResourceLocation) */
    Optional<Resource> m_213713_(ResourceLocation id);

    /** getResourceOrThrow(ResourceLocation) */
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
