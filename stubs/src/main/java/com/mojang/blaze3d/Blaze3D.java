// Stand-in for Minecraft's Blaze3D: the time source of the render thread, read from the system clock.
package com.mojang.blaze3d;

public final class Blaze3D {
    private Blaze3D() {
    }

    /** getTime(): seconds since an arbitrary origin. */
    public static double m_83640_() {
        return System.nanoTime() / 1.0E9;
    }
}
