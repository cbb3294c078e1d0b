// Stand-in for Minecraft's Sheets: the render types of the atlas sheets.
package net.minecraft.client.renderer;

public class Sheets {
    /** solidBlockSheet() */
    public static RenderType m_110790_() {
        return RenderType.m_110446_(net.minecraft.client.renderer.texture.TextureAtlas.f_118259_);
    }
}
