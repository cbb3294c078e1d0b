package dev.weltedor.skyfront.drone.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/**
 * The thermal vision render types. This class only holds them and is never instantiated; it
 * extends {@link RenderType} to reach the protected state shards.
 */
public abstract class ThermalRenderTypes extends RenderType {

    /**
     * HEAT, HEAT_MASK and the holder constructor all share this buffer size.
     */
    private static final int BUFFER_SIZE = 1536;

    public static final RenderType HEAT = m_173215_(
            "thermal_heat",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            BUFFER_SIZE,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110663_(f_110111_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * Mask versions of existing render types: the source type's vertex format, mode and buffer size
     * and its own state setup, but drawn through the mask shader. Cached per source type, so each is
     * built once.
     */
    private static final Map<RenderType, RenderType> MASK_TYPES = new IdentityHashMap<>();

    /**
     * The cache is keyed by instance identity, so two distinct but alike types each get their own
     * mask type. Entries stay until clearMaskTypes runs.
     */
    public static RenderType maskTypeOf(RenderType original) {
        return MASK_TYPES.computeIfAbsent(original, type -> new RenderType("thermal_mask", type.m_110508_(), type.m_173186_(),
                type.m_110507_(), false, false,
                () -> {
                    // The source type's own setup runs first and the mask settings after it, so
                    // the shader, blend, depth, cull and colour mask below override whatever the
                    // source set. Swapping the order would let the source's state win.
                    type.m_110185_();
                    RenderSystem.setShader(ThermalShaders::mask);
                    // Draw the mask unblended, without depth testing or face culling, to every channel.
                    RenderSystem.disableBlend();
                    RenderSystem.disableDepthTest();
                    RenderSystem.disableCull();
                    RenderSystem.colorMask(true, true, true, true);
                }, ((RenderStateShard) type)::m_110188_) {});
    }

    /**
     * Drops every cached mask type, so the next maskTypeOf call builds a fresh one for each source
     * type.
     */
    public static void clearMaskTypes() {
        MASK_TYPES.clear();
    }

    public static final RenderType HEAT_MASK = m_173215_(
            "thermal_heat_mask",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            BUFFER_SIZE,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110134_)
                    .m_110663_(f_110111_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    private ThermalRenderTypes() {
        super("thermal_holder", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, BUFFER_SIZE, false, false,
                () -> {
                }, () -> {
                });
        // The super call has to come first in a Java constructor, and the throw after it ensures
        // no instance ever exists.
        throw new UnsupportedOperationException("holder class");
    }
}
