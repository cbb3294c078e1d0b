// Stand-in for Minecraft's ShaderInstance: a shader program by name with its vertex format; nothing is compiled.
// Uniforms are made on first request and keep the values set on them.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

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
