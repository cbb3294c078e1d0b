// Stand-in for Minecraft's RenderType: a named render type with its vertex format, draw mode and buffer size; the
// vanilla types are made once (texture-bound ones once per texture). toString reads "RenderType[name:state]".
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // The affectsCrumbling and sortOnUpload flags are dropped here, unlike Minecraft, which
        // keeps both on the render type.
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** create(String, VertexFormat, Mode, int, boolean, boolean, CompositeState) */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType vanilla(String name, String texture, VertexFormat format, VertexFormat.Mode mode) {
        // Each vanilla type here gets buffer size 256 and an empty shard list, unlike Minecraft,
        // where these types carry their own buffer sizes and full shader, texture and transparency
        // state.
        return TYPES.computeIfAbsent(name + ":" + texture, k -> new CompositeRenderType(name, format, mode, 256, false,
                false, new CompositeState(List.of(), texture)));
    }

    /** cutout() */
    public static RenderType m_110463_() {
        return vanilla("cutout", "", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS);
    }

    /** lightning() */
    public static RenderType m_110502_() {
        return vanilla("lightning", "", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS);
    }

    /** leash() */
    public static RenderType m_110475_() {
        return vanilla("leash", "", DefaultVertexFormat.f_85816_, VertexFormat.Mode.TRIANGLE_STRIP);
    }

    /** gui() */
    public static RenderType m_286086_() {
        return vanilla("gui", "", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS);
    }

    /** entitySolid(ResourceLocation) */
    public static RenderType m_110446_(ResourceLocation texture) {
        return vanilla("entity_solid", texture.toString(), DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    /** entityCutoutNoCull(ResourceLocation, boolean) */
    public static RenderType m_110443_(ResourceLocation texture, boolean outline) {
        return vanilla("entity_cutout_no_cull", texture + "," + outline, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    /** entityCutoutNoCull(ResourceLocation) */
    public static RenderType m_110458_(ResourceLocation texture) {
        return m_110443_(texture, true);
    }

    /** entityTranslucent(ResourceLocation) */
    public static RenderType m_110473_(ResourceLocation texture) {
        return vanilla("entity_translucent", texture + ",true", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS);
    }

    /** format() */
    public VertexFormat m_110508_() {
        return format;
    }

    /** mode() */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** bufferSize() */
    public int m_110507_() {
        return bufferSize;
    }

    @Override
    public String toString() {
        return "RenderType[" + f_110133_ + "]";
    }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        @Override
        public String toString() {
            return "RenderType[" + f_110133_ + ":" + state + "]";
        }
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final String texture;

        CompositeState(List<RenderStateShard> shards, String texture) {
            this.shards = shards;
            this.texture = texture;
        }

        /** builder() */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        @Override
        public String toString() {
            return "CompositeState[" + texture + shards + "]";
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            /** setShaderState(ShaderStateShard) */
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
                return add(shard);
            }

            /** setTransparencyState(TransparencyStateShard) */
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
                return add(shard);
            }

            /** setDepthTestState(DepthTestStateShard) */
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
                return add(shard);
            }

            /** setCullState(CullStateShard) */
            public CompositeStateBuilder m_110661_(CullStateShard shard) {
                return add(shard);
            }

            /** setWriteMaskState(WriteMaskStateShard) */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
                return add(shard);
            }

            /** createCompositeState(boolean) */
            public CompositeState m_110691_(boolean outline) {
                // The outline flag is ignored and no texture is kept, unlike Minecraft, whose
                // composite state records its texture shard and outline property.
                return new CompositeState(List.copyOf(shards), "");
            }
        }
    }
}
