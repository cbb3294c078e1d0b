// Stand-in for Minecraft's ParticleEngine: the particle providers by type (those the mods register; a sprite set
// registration gets a set of the missing sprite, as no atlas is stitched) and the live particles, which are ticked
// and dropped when removed; they are drawn nowhere.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final TextureAtlas atlas = new TextureAtlas(new ResourceLocation("textures/atlas/particles.png"));
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** Takes the registrations of the mods: a provider, or a sprite set registration. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void register(Map<ParticleType<?>, Object> registrations) {
        registrations.forEach((type, reg) -> {
            if (reg instanceof SpriteParticleRegistration r) {
                TextureAtlasSprite sprite = atlas.m_118316_(MissingTextureAtlasSprite.m_118071_());
                providers.put(type, r.m_107419_(new SpriteSet() {

                    @Override
                    public TextureAtlasSprite m_213979_(RandomSource random) {
                        return sprite;
                    }
                }));
            } else {
                providers.put(type, (ParticleProvider<?>) reg);
            }
        });
    }

    /** createParticle(ParticleOptions, double, double, double, double, double, double): null with no provider. */
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        if (provider == null || level == null) return null;
        Particle p = provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    /** tick() */
    public void m_107388_() {
        for (Particle p : List.copyOf(particles)) {
            p.m_5989_();
            if (!p.m_107276_()) particles.remove(p);
        }
    }

    /** The live particles. */
    public List<Particle> particles() {
        return List.copyOf(particles);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create(SpriteSet) */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }
}
