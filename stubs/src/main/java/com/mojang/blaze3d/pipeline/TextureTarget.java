// Stand-in for Minecraft's TextureTarget: an off-screen frame buffer of a given size; nothing is drawn into it.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean clearError) {
        m_83941_(width, height, clearError);
    }
}
