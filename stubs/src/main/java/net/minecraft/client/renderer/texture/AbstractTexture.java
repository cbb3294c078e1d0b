// Stand-in for Minecraft's AbstractTexture: a texture with an id that is counted, not allocated on a GPU.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    /** id */
    protected int f_117950_ = -1;

    /** getId() */
    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = TextureUtil.generateTextureId();
        return f_117950_;
    }

    /** setFilter(boolean, boolean): no sampler state here. */
    public void m_117960_(boolean blur, boolean mipmap) {
    }

    /** releaseId() */
    public void m_117964_() {
        if (f_117950_ != -1) {
            TextureUtil.releaseTextureId(f_117950_);
            f_117950_ = -1;
        }
    }

    /** load(ResourceManager) */
    public abstract void m_6704_(ResourceManager manager) throws java.io.IOException;

    @Override
    public void close() {
    }
}
