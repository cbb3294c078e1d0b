// Stand-in for Minecraft's SpriteSet: a particle type's sprites.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {

    /** get(RandomSource): a random sprite. */
    TextureAtlasSprite m_213979_(RandomSource random);
}
