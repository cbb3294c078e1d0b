// Stand-in for Minecraft's BakedQuad: a baked quad and its sprite.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public class BakedQuad {
    private final TextureAtlasSprite sprite;

    public BakedQuad(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    /** getSprite() */
    public TextureAtlasSprite m_173410_() {
        return sprite;
    }
}
