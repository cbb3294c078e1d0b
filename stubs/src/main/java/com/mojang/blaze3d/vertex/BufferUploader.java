// Stand-in for Minecraft's BufferUploader: draws built buffers; here it draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** drawWithShader(RenderedBuffer) */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
