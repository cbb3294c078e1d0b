// Stand-in for Minecraft's FastColor: packing and unpacking of 32-bit colours.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ABGR32 {
        private ABGR32() {
        }

        /** alpha(int) */
        public static int m_266503_(int c) {
            return c >>> 24;
        }

        /** red(int) */
        public static int m_266313_(int c) {
            return c & 0xFF;
        }

        /** green(int) */
        public static int m_266446_(int c) {
            return c >> 8 & 0xFF;
        }

        /** blue(int) */
        public static int m_266247_(int c) {
            return c >> 16 & 0xFF;
        }

        /** color(int, int, int, int) */
        public static int m_266248_(int a, int b, int g, int r) {
            return a << 24 | b << 16 | g << 8 | r;
        }
    }
}
