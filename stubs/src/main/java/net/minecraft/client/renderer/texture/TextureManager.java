// Stand-in for Minecraft's TextureManager: textures by name; registering keeps them, releasing closes them. Nothing
// is loaded onto a GPU.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();

    /** register(ResourceLocation, AbstractTexture) */
    public void m_118495_(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture(ResourceLocation) */
    public AbstractTexture m_118506_(ResourceLocation path) {
        return byPath.computeIfAbsent(path, p -> p.m_135815_().startsWith("textures/atlas/") ? new TextureAtlas(p) : new DynamicTexture(1, 1, false));
    }

    /** release(ResourceLocation) */
    public void m_118513_(ResourceLocation path) {
        AbstractTexture old = byPath.remove(path);
        if (old != null) old.close();
    }
}
