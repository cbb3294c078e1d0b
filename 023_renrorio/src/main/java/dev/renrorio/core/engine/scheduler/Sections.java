/*
 * Maps block coordinates to 16-block sections and packs a section triple into one long key, with
 * 22 bits for X, 20 for Y and 22 for Z, so sets of sections can be held as primitive long sets.
 * The unpack methods sign-extend each field back to an int, and collectSphereSections adds every
 * section of a sphere's bounding box to the caller's set.
 */
package dev.renrorio.core.engine.scheduler;

import it.unimi.dsi.fastutil.longs.LongSet;

/**
 * Empacotamento de posições de bloco em chaves de seção (independente de Minecraft).
 */
public final class Sections {

    private Sections() {}

    public static int blockToSection(int block) {
        // The arithmetic shift rounds toward negative infinity, so block -1 maps to section -1,
        // block 15 to section 0 and block 16 to section 1.
        return block >> 4;
    }

    public static long pack(int sx, int sy, int sz) {
        return ((long) sx & 0x3FFFFFL) << 42
                | ((long) sy & 0xFFFFFL) << 22
                | ((long) sz & 0x3FFFFFL);
    }

    public static int unpackX(long key) {
        return signExtend((int) (key >> 42) & 0x3FFFFF, 22);
    }

    public static int unpackY(long key) {
        return signExtend((int) (key >> 22) & 0xFFFFF, 20);
    }

    public static int unpackZ(long key) {
        return signExtend((int) key & 0x3FFFFF, 22);
    }

    private static int signExtend(int v, int bits) {
        int shift = 32 - bits;
        // Shifting the field to the top of the int and back copies its highest bit into the upper
        // bits, so the 22-bit field 0x3FFFFF becomes -1.
        return (v << shift) >> shift;
    }

    /**
     * Enumera todas as seções que uma esfera de raio {@code r} centrada em
     * {@code (x,y,z)} pode alcançar. Projeção AABB conservadora.
     */
    public static void collectSphereSections(double x, double y, double z, double r, LongSet out) {
        int minSx = blockToSection((int) Math.floor(x - r));
        int maxSx = blockToSection((int) Math.floor(x + r));
        int minSy = blockToSection((int) Math.floor(y - r));
        int maxSy = blockToSection((int) Math.floor(y + r));
        int minSz = blockToSection((int) Math.floor(z - r));
        int maxSz = blockToSection((int) Math.floor(z + r));
        for (int sx = minSx; sx <= maxSx; sx++) {
            for (int sy = minSy; sy <= maxSy; sy++) {
                for (int sz = minSz; sz <= maxSz; sz++) {
                    out.add(pack(sx, sy, sz));
                }
            }
        }
    }
}
