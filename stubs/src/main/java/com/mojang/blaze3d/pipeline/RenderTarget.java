// Stand-in for Minecraft's RenderTarget: a frame buffer with a size and ids; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.TextureUtil;

public abstract class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    /** frameBufferId */
    public int f_83920_ = -1;
    private int colorTextureId = -1;

    /** resize(int, int, boolean) */
    public void m_83941_(int width, int height, boolean clearError) {
        m_83930_();
        f_83915_ = width;
        f_83916_ = height;
        f_83920_ = TextureUtil.generateTextureId();
        colorTextureId = TextureUtil.generateTextureId();
    }

    /** destroyBuffers() */
    public void m_83930_() {
        f_83920_ = -1;
        colorTextureId = -1;
    }

    /** setClearColor(float, float, float, float) */
    public void m_83931_(float r, float g, float b, float a) {
    }

    /** bindWrite(boolean) */
    public void m_83947_(boolean setViewport) {
    }

    /** clear(boolean) */
    public void m_83954_(boolean clearError) {
    }

    /** getColorTextureId() */
    public int m_83975_() {
        return colorTextureId;
    }
}
