// Stand-in for Minecraft's SpriteSet: a particle type's sprites.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    /** get(int, int): the sprite for an age within a lifetime. */
    TextureAtlasSprite m_5819_(int age, int lifetime);

    /** get(RandomSource): a random sprite. */
    TextureAtlasSprite m_213979_(RandomSource random);
}
