// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one quad of a size (here not drawn).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    /** render(VertexConsumer, Camera, float): the quad is not drawn here */
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
    }

    /** getQuadSize(float) */
    public float m_5902_(float partialTick) {
        return f_107663_;
    }
}
