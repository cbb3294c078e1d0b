// Stand-in for Minecraft's ShaderInstance: a shader program by name with its vertex format. As in the game, its
// definition shaders/core/<name>.json is read through the resource provider, and a missing or unreadable one throws an
// IOException; nothing is compiled. Uniforms are made on first request and keep the values set on them.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString();
        this.vertexFormat = format;
        ResourceLocation json = new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json");
        try (Reader reader = provider.m_215593_(json).m_215508_()) {
            JsonParser.parseReader(reader).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new IOException("Invalid " + json + ": " + e.getMessage(), e);
        }
    }

    /** getUniform(String) */
    public Uniform m_173348_(String uniform) {
        return uniforms.computeIfAbsent(uniform, Uniform::new);
    }

    @Override
    public void close() {
        uniforms.clear();
    }
}
