// Stand-in for Minecraft's Uniform: a named shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] floats = new float[16];
    private int intValue;

    public Uniform(String name) {
        this.name = name;
    }

    /** set(float) */
    public void m_5985_(float x) {
        floats[0] = x;
    }

    /** set(float, float, float, float) */
    public void m_5805_(float x, float y, float z, float w) {
        floats[0] = x;
        floats[1] = y;
        floats[2] = z;
        floats[3] = w;
    }

    /** set(int) */
    public void m_142617_(int x) {
        intValue = x;
    }
}
