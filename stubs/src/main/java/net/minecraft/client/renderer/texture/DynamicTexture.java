// Stand-in for Minecraft's DynamicTexture: a texture held as a NativeImage in memory; uploading does nothing.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.server.packs.resources.ResourceManager;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /**
     * Unlike Minecraft, neither constructor prepares or uploads texture storage; the image is only
     * kept.
     */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public DynamicTexture(int width, int height, boolean useCalloc) {
        this.pixels = new NativeImage(width, height, useCalloc);
    }

    @Override
    public void m_6704_(ResourceManager manager) {
    }

    /** upload() */
    public void m_117985_() {
    }

    /** getPixels() */
    public NativeImage m_117991_() {
        return pixels;
    }


    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            m_117964_();
            pixels = null;
        }
    }
}
