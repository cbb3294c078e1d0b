// Stand-in for Minecraft's TextureAtlasSprite: a sprite of an atlas with its name and UV bounds (each sprite fills the
// whole atlas here, as no atlas is stitched).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(ResourceLocation name) {
        this.contents = new SpriteContents(name);
    }

    /** contents() */
    public SpriteContents m_245424_() {
        return contents;
    }


    /** getU0() */
    public float m_118409_() {
        return 0.0F;
    }

    /** getU1() */
    public float m_118410_() {
        return 1.0F;
    }

    /** getV0() */
    public float m_118411_() {
        return 0.0F;
    }

    /** getV1() */
    public float m_118412_() {
        return 1.0F;
    }

    /** getU(double): u in 0..16 mapped onto the sprite. */
    public float m_118367_(double u) {
        return m_118409_() + (m_118410_() - m_118409_()) * (float) u / 16.0F;
    }

    /** getV(double) */
    public float m_118393_(double v) {
        return m_118411_() + (m_118412_() - m_118411_()) * (float) v / 16.0F;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + contents.m_246162_() + "'}";
    }
}
