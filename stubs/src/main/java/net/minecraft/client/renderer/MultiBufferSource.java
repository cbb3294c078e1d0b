// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; the buffer source's
// consumers take vertices and draw nothing.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer(RenderType) */
    VertexConsumer m_6299_(RenderType type);

    /** immediate(BufferBuilder) */
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, new HashMap<>());
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();

        protected BufferSource(BufferBuilder builder, Map<RenderType, BufferBuilder> fixedBuffers) {
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return building.computeIfAbsent(type, t -> {
                BufferBuilder b = fixedBuffers.getOrDefault(t, new BufferBuilder(256));
                b.m_166779_(t.m_173186_(), t.m_110508_());
                return b;
            });
        }

        /** endBatch(): ends every open buffer (nothing is drawn). */
        public void m_109911_() {
            for (BufferBuilder b : building.values()) b.m_231175_();
            building.clear();
        }

        /** endBatch(RenderType) */
        public void m_109912_(RenderType type) {
            BufferBuilder b = building.remove(type);
            if (b != null) b.m_231175_();
        }
    }
}
