/*
 * Wraps another VertexConsumer and forwards every call to it unchanged, except colours sent
 * through m_6122_. Those first pass through a ColorAction that can replace the RGBA values. Each
 * builder call returns the wrapper itself, not the inner result, so chained calls keep going
 * through it and later colours are still rewritten.
 */
package com.bradedex.utils.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

public class CustomVertexConsumer implements VertexConsumer{
    
    public record RGBA(int r, int g, int b, int a){}
    
    private VertexConsumer vc;
    
    private ColorAction colorAction;
    
    /**
     * Gets the incoming channels and returns the values to pass on; returning them as they came
     * leaves colours unchanged.
     */
    public static interface ColorAction{
        RGBA apply(int r, int g, int b, int a);
    }
    
    public CustomVertexConsumer(VertexConsumer vc, ColorAction colorAction) {
        this.vc = vc;
        this.colorAction = colorAction;
    }
    
    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        vc.m_5483_(x, y, z);
        return this;
    }
    
    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        var color = colorAction.apply(r, g, b, a);
        vc.m_6122_(color.r, color.g, color.b, color.a);
        return this;
    }
    
    @Override
    public VertexConsumer m_7421_(float u, float v) {
        vc.m_7421_(u, v);
        return this;
    }
    
    @Override
    public VertexConsumer m_7122_(int u, int v) {
        vc.m_7122_(u, v);
        return this;
    }
    
    @Override
    public VertexConsumer m_7120_(int lightU, int lightV) {
        vc.m_7120_(lightU, lightV);
        return this;
    }
    
    @Override
    public VertexConsumer m_5601_(float nx, float ny, float nz) {
        vc.m_5601_(nx, ny, nz);
        return this;
    }
    
    @Override
    public void m_5752_() {
        vc.m_5752_();
    }
    
    /**
     * m_7404_ goes straight to the wrapped consumer, so this colour skips the ColorAction.
     */
    @Override
    public void m_7404_(int r, int g, int b, int a) {
        vc.m_7404_(r, g, b, a);
    }
    
    @Override
    public void m_141991_() {
        vc.m_141991_();
    }
}
